package com.vallalix.android.publishing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import com.vallalix.android.publishing.ui.FullScreenAd;
import com.vallalix.android.publishing.ui.MessageDialog;
import com.vallalix.android.publishing.ui.OfferWallDialog;

import java.util.Date;

/**
 * A simple implementation of PGConnectHandler that just handles server message
 * and full screen ad. (for the sole purpose of automatically displaying these
 * in the initial connection request. All others are no-ops).
 *
 */
public class PGSimpleConnectHandler implements PGConnectHandler {

    /**
     * Only server messages, full screen ads and server experience are handled here. Every other
     * callback does nothing.
     */
    private static final String LOG_TAG = "PGConnectHandler";
    protected Activity activity;

    /**
     * @param activity
     *            the currrently active activity for purpose of displaying this
     *            dialog.
     */
    public PGSimpleConnectHandler(Activity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * @see com.vallalix.android.publishing.PGConnectHandler#onSetupComplete()
     */
    @Override
    public void onSetupComplete() {
    }

    /*
     * (non-Javadoc)
     * @see com.vallalix.android.publishing.PGConnectHandler#onResponse(boolean)
     */
    @Override
    public void onResponse(boolean success) {

    }

    /*
     * (non-Javadoc)
     * @see com.vallalix.android.publishing.PGConnectHandler#setTotalOfferCurrency(long,
     * long)
     */
    @Override
    public void setTotalOfferCurrency(long cash, long gold) {

    }

    /*
     * (non-Javadoc)
     * @see
     * com.vallalix.android.publishing.PGConnectHandler#setServerTime(java.
     * util.Date)
     */
    @Override
    public void setServerTime(Date serverTime) {
        // no-op
    }

    /*
     * (non-Javadoc)
     * @see
     * com.vallalix.android.publishing.PGConnectHandler#setServerExperience
     * (long)
     */
    @Override
    public void setServerExperience(long serverExperience) {
        // The server's experience value is handed straight to the configured experience handler.
        PGConnector.getConfig().getExperienceHandler()
                .setExperience(serverExperience);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.vallalix.android.publishing.PGConnectHandler#showServerMessage
     * (java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void showServerMessage(final String message,
            final String optionalTitle, final String optionalUrl) {
        // if an optional url is provided then we'll display
        // a cancel button that can be pressed to dismiss the dialog
        // otherwise, only display an OK button
        boolean displayCancelBtn = optionalUrl != null
                && optionalUrl.length() != 0;

        // A cancel button appears only when a non-empty URL is given.
        MessageDialog messageDlg = new MessageDialog(activity, displayCancelBtn) {
            @Override
            public String getTitleText() {
                if (optionalTitle != null && optionalTitle.length() != 0) {
                    return optionalTitle;
                }
                return super.getTitleText();
            }

            @Override
            public String getMessageText() {
                return message;
            }

            @Override
            protected void onOkClicked() {

                // With a URL, OK navigates without dismissing the dialog. Without one, OK just
                // dismisses it.
                if (optionalUrl != null && optionalUrl.length() != 0) {
                    goToUrl(optionalUrl);
                } else {
                    this.dismiss();
                }
            }
        };

        // the activity's window may no longer be valid; don't crash on that
        try {
            messageDlg.show();
        } catch (WindowManager.BadTokenException ex) {
            PGLog.d(LOG_TAG, "Server Message not shown: " + ex);
        }
    }

    /**
     * The special values are exact, case-sensitive matches. "showfriendreferral" is ignored,
     * "showOfferwall" opens the offer wall, and any other non-empty string is parsed as a URI and
     * opened with ACTION_VIEW. Null or empty input does nothing.
     */
    public void goToUrl(String url) {
        if ("showfriendreferral".equals(url)) {
            return;
        }

        if ("showOfferwall".equals(url)) {
            new OfferWallDialog(activity).show();
        } else if (url != null && url.length() > 0) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(url)));
        }
    }

    @Override
    public void showFullScreenAd(String fullScreenAdUrl) {
        // If the activity's window is no longer valid, the ad is skipped with a log entry instead
        // of crashing.
        try {
            new FullScreenAd(activity, fullScreenAdUrl).show();
        } catch (WindowManager.BadTokenException ex) {
            PGLog.d(LOG_TAG, "FullScreen Ad not shown: " + ex);
        }
    }

    /**
     * Asks the user whether to try the server again.
     */
    public void promptForRetry(Runnable retryAction) {
        showRetryDialog(retryAction);
    }

    /**
     * Shows a dialog whose Retry button runs the action.
     */
    protected Dialog showRetryDialog(final Runnable retryAction) {
        Dialog dialog = new AlertDialog.Builder(activity)
                .setMessage("The server could not be reached.")
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        retryAction.run();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
