package com.vallalix.android.publishing.ui;

import android.app.Activity;

/**
 * The server's full-screen ad: its URL full screen, with the close button.
 */
public class FullScreenAd extends FullScreenWebDialog {
    public FullScreenAd(Activity activity, String url) {
        super(activity, url, null);
    }
}
