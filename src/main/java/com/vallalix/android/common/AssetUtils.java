/*
 * Loads a drawable from the app's assets, logging the error and returning null when the asset
 * cannot be read.
 */
package com.vallalix.android.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class AssetUtils {
    /** The drawable in the given asset file, or null when it cannot be read. */
    public static Drawable loadDrawableAsset(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            return Drawable.createFromStream(in, assetName);
        } catch (IOException e) {
            Log.e("AssetUtils", "cannot load asset " + assetName, e);
            return null;
        } finally {
            // Runs on both the success and the failure path; closeQuietly accepts the null left in
            // place when open threw.
            IOUtils.closeQuietly(in);
        }
    }
}
