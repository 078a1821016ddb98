/*
 * Robolectric tests that drive PGConnector and its handlers against a local VallaLixServer, which
 * answers from the JSON in the extras file and records the requests it receives. The server is
 * started once and kept in static fields. Before each test the extras are reset to an empty object
 * and PGConnector is initialized again with the server's port, so a test writes its own extras
 * before it calls connect. Tests wait on a RecordingHandler or a callback flag, because answers
 * come back asynchronously, and then check the recorded requests through lastRequest.
 */
package com.vallalix.android.publishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.lordalin.GameTestSupport;
import com.vallalix.android.publishing.model.GameState;
import com.vallalix.android.publishing.ui.FullScreenAd;
import com.vallalix.android.publishing.ui.MessageDialog;
import com.vallalix.android.publishing.ui.OfferWallDialog;
import com.vallalix.server.VallaLixServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PGConnectorTest {
    /**
     * Static, because JUnit builds a new instance for each test; instance fields would start a new
     * server every time.
     */
    private static VallaLixServer server;
    private static File extras;

    @Before
    public void startServer() throws Exception {
        // Only the first test starts the server. connectWithoutServerOnlyRespondsFalse stops it
        // and restarts it on the same port, so this field stays usable afterwards.
        if (server == null) {
            extras = File.createTempFile("extras", ".json");
            server = VallaLixServer.start(0, extras);
        }
        // Clears fields an earlier test wrote, so no offer, message or ad leaks into the next
        // connect.
        FileUtils.writeStringToFile(extras, "{}", "UTF-8");
        // The real port is read back from the server, since it was started with port 0.
        PGConnector.initialize(RuntimeEnvironment.getApplication(), new PGConfiguration()
                .withServerHostName("localhost").withServerPort(server.port())
                .withClientVersion(PGConfiguration.CLIENT_VERSION_FROM_MANIFEST));
    }

    /** Records the handler calls in order. */
    static class RecordingHandler implements PGConnectHandler {
        /**
         * Synchronized because await polls the list while PGConnector's callbacks add to it.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        Date serverTime;

        public void onResponse(boolean status) { calls.add("onResponse " + status); }
        public void setServerTime(Date date) { serverTime = date; calls.add("setServerTime"); }
        public void setTotalOfferCurrency(long cash, long gold) { calls.add("currency " + cash + " " + gold); }
        public void setServerExperience(long experience) { calls.add("experience " + experience); }
        public void showServerMessage(String msg, String title, String url) { calls.add("message " + msg + " " + title + " " + url); }
        public void showFullScreenAd(String url) { calls.add("ad " + url); }
        public void onSetupComplete() { calls.add("onSetupComplete"); }

        /**
         * Callers pass the last call they expect, so once it appears, the earlier calls must
         * already be in the list if the order holds.
         */
        void await(final String last) throws Exception {
            GameTestSupport.waitFor(last, new Callable<Boolean>() {
                public Boolean call() { return calls.contains(last); }
            });
        }
    }

    /**
     * Keeps overwriting found, so it returns the newest matching request, or null when none
     * matches.
     */
    private String lastRequest(String path) {
        String found = null;
        for (String request : server.requests()) {
            if (request.contains(path)) found = request;
        }
        return found;
    }

    @Test
    public void connectHandsTheGameStateToTheHandler() throws Exception {
        // Money 3 and gold 7 arrive as setTotalOfferCurrency(cash, gold), so the expected entry is
        // "currency 3 7". The message and ad fields become the message and ad calls.
        FileUtils.writeStringToFile(extras, "{\"offerReceivedGold\":7,\"offerReceivedMoney\":3,"
                + "\"alertTwoButtonURLMessage\":\"Update!\",\"alertTwoButtonURLTitle\":\"News\","
                + "\"alertTwoButtonURLURL\":\"showOfferwall\",\"fullScreenAd\":\"http://localhost/ad\"}", "UTF-8");
        RecordingHandler handler = new RecordingHandler();
        PGConnector.connect(handler);
        handler.await("onSetupComplete");

        // The extras set no experience, so the 1 comes from the server's own game state. The list
        // is compared whole, which pins the order as well as the content.
        assertEquals(List.of("onResponse true", "setServerTime", "experience 1", "currency 3 7",
                "message Update! News showOfferwall", "ad http://localhost/ad", "onSetupComplete"), handler.calls);
        // The server time must be within 5 seconds of the local clock.
        assertTrue(Math.abs(handler.serverTime.getTime() - System.currentTimeMillis()) < 5000);
        String post = lastRequest("POST /gameState");
        assertNotNull(post);

        // The server's own requests, as the SDK makes them.
        PGServer pgServer = new PGServer();
        // The same state and time, fetched directly through PGServer instead of through connect.
        assertEquals(1, pgServer.getMyGameState(PGConnector.getInfo().getUDID()).getExperience());
        assertTrue(Math.abs(pgServer.getTimeInMillis() - System.currentTimeMillis()) < 5000);
        Map<String, String> params = new HashMap<String, String>();
        // With no parameters the URI is returned unchanged, with no "?". A space is encoded as
        // %20, not as "+".
        assertEquals("http://h/x", pgServer.createRequestUri("http://h/x", params));
        params.put("udid", "a b");
        assertEquals("http://h/x?udid=a%20b", pgServer.createRequestUri("http://h/x", params));
    }

    @Test
    public void connectWithoutServerOnlyRespondsFalse() throws Exception {
        // Stopping the server forces the failure path. The finally block restarts it on the same
        // port, so later tests and the next initialize still reach it.
        server.stop();
        try {
            RecordingHandler handler = new RecordingHandler();
            PGConnector.connect(handler);
            handler.await("onResponse false");
            // The sleep and the looper idle let any late callbacks arrive, so the exact comparison
            // below would catch an extra call after onResponse false.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("onResponse false"), handler.calls);
            // With no server reachable, the time is null rather than a local fallback.
            assertNull(new PGServer().getTimeInMillis());
        } finally {
            server = VallaLixServer.start(server.port(), extras);
        }
    }

    @Test
    public void iapCompletedIsReportedWithThePackagePrefix() throws Exception {
        final AtomicReference<Boolean> success = new AtomicReference<Boolean>();
        PGConnector.reportIapCompleted("gems100", new PGIAPCallback() {
            public void onComplete(boolean ok) { success.set(ok); }
        });
        GameTestSupport.waitFor("iap callback", new Callable<Boolean>() {
            public Boolean call() { return success.get() != null; }
        });
        assertTrue(success.get());
        String request = lastRequest("/iap_completed");
        // The SDK is expected to prefix the bare product id with the package name before sending
        // it.
        assertTrue(request, request.contains("product_identifier=com.vallalix.android.chasingyello.gems100"));
        assertTrue(request, request.contains("udid=" + PGConnector.getInfo().getUDID()));
    }

    @Test
    public void uncaughtExceptionSendsACrashReport() throws Exception {
        // This log line must show up in the crash report body.
        PGLog.e("game", "last words");
        // The installed default handler is called directly instead of throwing, so the test thread
        // keeps running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom", new RuntimeException("root")));
        String report = lastRequest("/crash/report");
        assertNotNull(report);
        // The recorded request is taken to hold the request line up to the first newline and the
        // body after it.
        String body = report.substring(report.indexOf('\n') + 1);
        assertTrue(body, body.startsWith(PGServer.getCrashReportHeader() + "{"));
        // The traceback lists each exception of the cause chain, separated by a "caused by:"
        // entry.
        assertTrue(body, body.contains("\"traceback\":[\"java.lang.IllegalStateException: boom\",")
                && body.contains("\"caused by:\",\"java.lang.RuntimeException: root\""));
        assertTrue(body, body.contains("last words") && body.contains("\"pubSdkVersion\":8"));
    }

    @Test
    public void gameStateFromJson() {
        // An empty string, an object with no known field and malformed text all give null rather
        // than a default state.
        assertNull(GameState.fromJson(""));
        assertNull(GameState.fromJson("{}"));
        assertNull(GameState.fromJson("{not json"));
        // Unknown keys are ignored, and a missing experience reads as -1.
        GameState state = GameState.fromJson("{\"serverTime\":5,\"unknown\":1}");
        assertEquals(5, state.getServerTimeInSecs());
        assertEquals(-1, state.getExperience());
        // The state may also be nested under a "gameState" key.
        assertEquals(9, GameState.fromJson("{\"gameState\":{\"experience\":9,\"x\":0}}").getExperience());
    }

    @Test
    public void delayedHandlerShowsMessageAndAdOnceSetupAndLaunchAreDone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] ready = new int[1];
        PGConnectHandlerDelayed handler = new PGConnectHandlerDelayed(activity) {
            public void onReadyForPlay() { ready[0]++; }
        };
        // All of setup finishes here, but nothing may be shown until the game reports that its
        // launch is complete.
        handler.onResponse(true);
        handler.showServerMessage("Hello", null, null);
        handler.showFullScreenAd("http://localhost/ad");
        handler.onSetupComplete();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ready[0]);

        handler.gameLaunchCompleted();
        // Called twice on purpose: onReadyForPlay must still fire only once.
        handler.gameLaunchCompleted();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ready[0]);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The queued message and ad are shown in the order they were received.
        assertEquals(2, shown.size());
        assertEquals("Hello", ((MessageDialog) shown.get(0)).getMessageText());
        assertTrue(shown.get(1) instanceof FullScreenAd);
        // With a null URL the message dialog has an OK button only, and OK dismisses it.
        assertNull("no cancel without a URL", shown.get(0).findViewById(android.R.id.button2));
        shown.get(0).findViewById(android.R.id.button1).performClick();
        assertFalse(shown.get(0).isShowing());
    }

    @Test
    public void serverMessageOkOpensItsUrlOrTheOfferWall() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Unlike the delayed handler, this one shows the message at once.
        PGSimpleConnectHandler handler = new PGSimpleConnectHandler(activity);
        handler.showServerMessage("Sale", "News", "http://localhost/sale");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK on a message with a URL starts an activity for that URL and leaves the dialog open.
        // Only cancel closes it.
        dialog.findViewById(android.R.id.button1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://localhost/sale", opened.getDataString());
        assertTrue("the dialog stays open", dialog.isShowing());
        dialog.findViewById(android.R.id.button2).performClick();
        assertFalse(dialog.isShowing());

        // The URL value "showOfferwall" makes OK open the offer wall dialog, loaded with
        // PGConnector's offer wall URL, instead of a browser.
        handler.showServerMessage("Free stars", null, "showOfferwall");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        OfferWallDialog wall = (OfferWallDialog) ShadowDialog.getLatestDialog();
        assertEquals(PGConnector.getOfferWallURL(), shadowOf(wall.getWebView()).getLastLoadedUrl());
    }
}
