/*
 * Helpers for Robolectric tests. waitFor polls a condition while draining the main looper, and the
 * log helpers count the ShadowLog entries for a tag that contain a given text. waitForLog combines
 * the two to wait until a message appears. setNetwork sets the connectivity service's Wi-Fi and
 * mobile state.
 */
package com.lordalin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Waiting for the game's background work, and reading what it logged. */
public class GameTestSupport {

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the main looper runs work posted to it before each check; the sleep gives
            // background threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // Checked after the condition, so a condition that holds passes even once the deadline
            // has gone by.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static int countLogged(String tag, String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Each entry containing the text counts, so a message logged twice counts 2; entries
            // with a null message are skipped.
            if (item.msg != null && item.msg.contains(message)) n++;
        }
        return n;
    }

    public static boolean logged(String tag, String message) {
        return countLogged(tag, message) > 0;
    }

    public static void waitForLog(final String tag, final String message) throws Exception {
        waitFor(tag + ": " + message, new Callable<Boolean>() {
            public Boolean call() {
                return logged(tag, message);
            }
        });
    }

    /** Wi-Fi connected or not, mobile data off (Robolectric's own network infos have no type names). */
    public static void setNetwork(boolean connected) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", connected));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
    }

    private static NetworkInfo networkInfo(int type, String name, boolean connected) {
        // Available is always true; connected sets both the detailed state and the connected flag.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }
}
