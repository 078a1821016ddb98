package com.vallalix.android.publishing.ui;

import android.app.Activity;
import android.content.Context;

import com.vallalix.android.publishing.PGConnector;

/**
 * The offer wall ({@link PGConnector#getOfferWallURL()}) full screen, with the close button.
 * The context is the activity that shows it.
 */
public class OfferWallDialog extends FullScreenWebDialog {
    public OfferWallDialog(Context context) {
        super((Activity) context, PGConnector.getOfferWallURL(), null);
    }
}
