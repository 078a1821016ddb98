/*
 * Robolectric tests that drive chasingyello5 through its static entry points and lifecycle, then
 * check the logs, dialogs and server requests that result. Each test gets a freshly set-up
 * activity with Wi-Fi on. One VallaLix test server is started on the configured port and kept for
 * the rest of the class run. Helpers drain the main looper after broadcasts and poll for the
 * newest alert dialog's message.
 */
package com.lordalin.chasingyello5;

import static com.lordalin.GameTestSupport.countLogged;
import static com.lordalin.GameTestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.InAppBilling.BillingService;
import com.lordalin.Config;
import com.lordalin.GameTestSupport;
import com.vallalix.android.publishing.PGConnector;
import com.vallalix.android.publishing.ui.OfferWallDialog;
import com.vallalix.server.VallaLixServer;

import java.util.Set;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {
    private static final String GAME = "Cocos2dxActivity";
    private static final String TAG = "CHASING YELLO";
    /**
     * Static, so the server started by the first test keeps the port for later tests instead of
     * being started again.
     */
    private static VallaLixServer server;
    private ActivityController<chasingyello5> controller;

    @Before
    public void launch() throws Exception {
        if (server == null) {
            server = VallaLixServer.start(Config.VallaLix_Server_Port, null);
        }
        GameTestSupport.setNetwork(true);
        controller = Robolectric.buildActivity(chasingyello5.class).setup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        // Idling delivers the broadcast to the registered receivers before the test checks the
        // result.
        idle();
    }

    private static void waitForMessageBox(final String message) throws Exception {
        GameTestSupport.waitFor("message box " + message, new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // Prefix match, so a message with extra detail after the expected text still
                // counts.
                return dialog != null && shadowOf(dialog).getMessage().toString().startsWith(message);
            }
        });
    }

    @Test
    public void pauseShowsPleaseWaitUntilTheGameIsReactivated() {
        // Pausing shows the wait dialog and pauses both the GL view and the music; the dialog
        // stays up after resume until the game reports reactivation.
        controller.pause();
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals("Please Wait...", shadowOf(wait).getMessage());
        assertTrue(logged("Cocos2dxGLSurfaceView", "onPause"));
        assertTrue(Cocos2dxActivity.isBackgroundMusicPaused());

        controller.resume();
        assertTrue(logged("Cocos2dxGLSurfaceView", "onResume"));
        assertFalse(Cocos2dxActivity.isBackgroundMusicPaused());
        chasingyello5.ntf_cocos2d_game_reactivated_after_pause();
        assertFalse(wait.isShowing());
    }

    @Test
    public void musicPlaysOnlyWhileResumedAndTheUserIsPresent() {
        // Screen off pauses the music while the activity is resumed; after screen on and resume
        // the music stays paused until user present.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertTrue(Cocos2dxActivity.isBackgroundMusicPaused());
        controller.pause();
        broadcast(Intent.ACTION_SCREEN_ON);
        controller.resume();
        assertTrue("under the lock screen", Cocos2dxActivity.isBackgroundMusicPaused());
        broadcast(Intent.ACTION_USER_PRESENT);
        assertFalse(Cocos2dxActivity.isBackgroundMusicPaused());

        // The reverse order: user present while the activity is paused is not enough, and the
        // music comes back only on resume.
        controller.pause();
        broadcast(Intent.ACTION_USER_PRESENT);
        assertTrue("activity paused", Cocos2dxActivity.isBackgroundMusicPaused());
        controller.resume();
        assertFalse(Cocos2dxActivity.isBackgroundMusicPaused());
    }

    @Test
    public void boughtItemsAreReportedAndOwnedAtTheNextStart() throws Exception {
        // Purchases fail by default; only while purchases are let through does a buy log
        // ItemBought and the owned item.
        chasingyello5.request_buy_item("gems100");
        idle();
        assertTrue(logged(GAME, "ItemFailed: gems100"));
        assertFalse(logged(GAME, "ItemBought"));

        BillingService.setPurchasesGoThrough(true);
        try {
            chasingyello5.request_buy_item("gems100");
            idle();
        } finally {
            BillingService.setPurchasesGoThrough(false);
        }
        assertTrue(logged(GAME, "ItemBought: gems100"));
        assertTrue(logged(GAME, "NtfOwnedItem: gems100"));
        // The report reaches the server asynchronously, so the test polls the server's recorded
        // requests for the product path.
        GameTestSupport.waitFor("purchase report", new Callable<Boolean>() {
            public Boolean call() {
                return server.requests().toString().contains(
                        "/iap_completed?product_identifier=com.vallalix.android.chasingyello.gems100");
            }
        });

        // Started again: the recorded purchase comes back; transactions were restored only once.
        final chasingyello5 again = Robolectric.buildActivity(chasingyello5.class).setup().get();
        GameTestSupport.waitFor("owned item at start", new Callable<Boolean>() {
            public Boolean call() {
                // The owned set is read by reflection straight from the activity's field.
                Set<String> owned = ReflectionHelpers.getField(again, "mOwnedItems");
                return owned.contains("gems100");
            }
        });
        // Counted over the whole test, both activity launches included.
        assertEquals(1, countLogged("BillingService", "restoreTransactions"));
    }

    @Test
    public void facebookPostLogsInThenPosts() throws Exception {
        chasingyello5.PostOnUsersWall("I caught Yello!");
        waitForMessageBox("Post succeeded");
        assertTrue(logged(GAME, "FacebookSucces"));

        // An empty post is expected to fail and show the failure box.
        chasingyello5.PostOnUsersWall("");
        waitForMessageBox("Post failed");
        assertTrue(logged(GAME, "FacebookFailed"));
    }

    @Test
    public void twitterPostAuthorizesThenSignsAndPosts() throws Exception {
        chasingyello5.PostOnTwitterWall("I caught Yello!");
        waitForMessageBox("Tweed failed");
        // The text is percent-encoded in the logged request URL, with each space as %20.
        assertTrue(logged(TAG, "HttpPost: https://api.twitter.com/1/statuses/update.json?status=I%20caught%20Yello!"));

        // Builds 141 'y' characters by replacing the NULs of a new char array.
        final String tooLong = new String(new char[141]).replace('\0', 'y');
        assertThrows(IllegalArgumentException.class, () -> chasingyello5.PostOnTwitterWallFinal(tooLong));

        // From the game the refusal is a failed tweet, not a crash.
        chasingyello5.PostOnTwitterWall(tooLong);
        GameTestSupport.waitFor("second Tweed failed", new Callable<Boolean>() {
            public Boolean call() {
                return countLogged(GAME, "Tweed failed") == 2;
            }
        });
        // Still one HttpPost: the too-long text never got as far as a request.
        assertEquals(1, countLogged(TAG, "HttpPost"));
    }

    @Test
    public void rateAppPromptsOnceTheLaunchCountIsReached() {
        // The first two calls show no prompt; the prompt appears on the third call.
        chasingyello5.request_launch_appirater();
        chasingyello5.request_launch_appirater();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        chasingyello5.request_launch_appirater();
        idle();
        assertEquals("Rate Chasing Yello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void offerWallShowsTheServersPage() {
        chasingyello5.request_launch_offerwall();
        OfferWallDialog wall = (OfferWallDialog) ShadowDialog.getLatestDialog();
        assertTrue(wall.isShowing());
        // The web view must have loaded exactly the connector's offer wall URL, on the local test
        // server's port.
        String url = shadowOf(wall.getWebView()).getLastLoadedUrl();
        assertEquals(PGConnector.getOfferWallURL(), url);
        assertTrue(url, url.startsWith("http://localhost:18099/offers?"));
    }

    @Test
    public void moreAppsRetriesWhileNoAdLoadsAndBackFinishes() {
        int failures = countLogged(TAG, "MORE APPS REQUEST FAILED");
        chasingyello5.request_show_more_apps();
        idle();
        // Measured against the count taken before the call, so failures logged during launch don't
        // count; one call yields ten failures.
        assertEquals(failures + 10, countLogged(TAG, "MORE APPS REQUEST FAILED"));

        // Back from this state finishes the activity.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }
}
