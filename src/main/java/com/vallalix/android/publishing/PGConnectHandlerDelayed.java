package com.vallalix.android.publishing;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.vallalix.android.common.BlockingMode;
import com.vallalix.android.common.ThreadHelper;

/**
 * A {@link PGSimpleConnectHandler} that defers showing server messages and
 * full-screen ads.  Messages and ads received from the server are stored and
 * only shown once both setup has completed and {@link #gameLaunchCompleted()}
 * has been called; after that {@link #onReadyForPlay()} is posted to the main
 * thread.
 *
 * Call {@link #setShowLoadingUntilConnectionComplete} with {@code true} to
 * show a blocking progress dialog when the game launch completes before
 * setup does.
 */
public abstract class PGConnectHandlerDelayed extends PGSimpleConnectHandler {
    private static final String LOG_TAG = "PGConnectHandlerDelayed";

    // Track server-provided message/full screen ad with its optional additional
    // parameters as extracted from the server response.
    private String[] serverMessageArgs;
    private String[] fullScreenAdArgs;

    private boolean setupComplete, gameLaunchComplete, finished;

    // When true, a blocking progress dialog is shown until setup completes.
    private boolean showLoadingUntilConnectionComplete;

    // Track dialogs that we've shown.
    private Dialog retryDialog;
    private Dialog blockingDialog;

    // Kept so that the retry dialog can be shown again above the progress dialog.
    private Runnable retryAction;

    private String contactingServerText = "Contacting Server...";

    public PGConnectHandlerDelayed(Activity activity) {
        super(activity);
    }

    public PGConnectHandlerDelayed(Activity activity, boolean showLoadingUntilConnectionComplete) {
        super(activity);
        this.showLoadingUntilConnectionComplete = showLoadingUntilConnectionComplete;
    }


    /**
     * Use this to indicate if the user should be prevented from playing the
     * game until setup completes.  If so, a loading dialog is shown from the
     * time the game launch completes until setup completes.
     *
     * @param showLoadingUntilConnectionComplete    boolean telling whether or
     *                                              not the loading message
     *                                              should be shown until
     *                                              setup completes.
     */
    public void setShowLoadingUntilConnectionComplete(
        boolean showLoadingUntilConnectionComplete) {
        this.showLoadingUntilConnectionComplete = showLoadingUntilConnectionComplete;
    }

    @Override
    public void onResponse(boolean success) {
        super.onResponse(success);

        // A failed response still counts as the end of setup.
        if (!success) {
            mySetupComplete();
        }
    }

    @Override
    public void showServerMessage(String message, String optionalTitle, String optionalUrl) {
        // Store the message so it is shown once setup and game launch complete.
        this.serverMessageArgs = new String[] { message, optionalTitle, optionalUrl };
    }

    @Override
    public void showFullScreenAd(String fullScreenAdUrl) {
        // Store the ad so it is shown once setup and game launch complete.
        this.fullScreenAdArgs = new String[] { fullScreenAdUrl };
    }

    @Override
    public void promptForRetry(Runnable retryAction) {
        this.retryAction = retryAction;
        this.retryDialog = showRetryDialog(retryAction);
    }

    @Override
    public void onSetupComplete() {
        super.onSetupComplete();
        mySetupComplete();
    }

    private void mySetupComplete() {
        this.setupComplete = true;

        if (this.gameLaunchComplete) {
            handleSetupAndGameLaunchComplete();
        }

        if (blockingDialog != null) {
            blockingDialog.dismiss();
            blockingDialog = null;
        }
    }

    /**
     * Call this when the game has finished launching.  Runs
     * {@link #gameLaunchCompletedOnMain()} on the main thread and waits for
     * it to finish.
     */
    public void gameLaunchCompleted() {
        ThreadHelper.runThisOnMainThread(new Runnable() {
                public void run() {
                    gameLaunchCompletedOnMain();
                }
            }, BlockingMode.ALWAYS);
    }

    protected void gameLaunchCompletedOnMain() {
        this.gameLaunchComplete = true;

        if (this.setupComplete) {
            handleSetupAndGameLaunchComplete();
        } else {
            // Setup is still running; optionally block with a progress dialog
            // and bring a showing retry dialog back on top of it.
            if (showLoadingUntilConnectionComplete) {
                blockingDialog = makeProgressDialog();
                blockingDialog.show();
                if (retryDialog != null && retryDialog.isShowing()) {
                    retryDialog.dismiss();
                    promptForRetry(retryAction);
                }
            }
        }
    }

    protected Dialog makeProgressDialog() {
        ProgressDialog blockingDialog = new ProgressDialog(activity);
        blockingDialog.setMessage(contactingServerText);
        blockingDialog.setCancelable(false);
        return blockingDialog;
    }

    protected void handleSetupAndGameLaunchComplete() {
        if (!finished) {
            finished = true;

            if (serverMessageArgs != null) {
                super.showServerMessage(serverMessageArgs[0],
                                        serverMessageArgs[1],
                                        serverMessageArgs[2]);
            }

            if (fullScreenAdArgs != null) {
                super.showFullScreenAd(fullScreenAdArgs[0]);
            }

            // Post onReadyForPlay to the main thread so that it runs after
            // the message and ad above have been shown.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        onReadyForPlay();
                    }
                });
        }
    }

    /** 
     * Set the text shown in the progress dialog while contacting the server.
     * 
     * @param contactingServerText
     */
    public void setContactingServerText(String contactingServerText) {
        this.contactingServerText = contactingServerText;
    }

    public abstract void onReadyForPlay();

}
