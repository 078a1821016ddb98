/*
 * Robolectric tests of the common helpers: keychain file syncing between internal and external
 * storage, UDID and hardware id choice, install referrer storage, ThreadHelper's blocking modes,
 * and PGLog's buffer of recent entries. Each test uses the Robolectric application and drains the
 * main looper itself wherever work is posted.
 */
package com.vallalix.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lordalin.GameTestSupport;
import com.vallalix.android.publishing.PGLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds keychain bytes: a 1 byte, then the decimal timestamp and the signature, each preceded
     * by a single length byte. For example, keychain(200, "in") gives 1, 3, '2', '0', '0', 2, 'i',
     * 'n'.
     */
    private static byte[] keychain(long timestamp, String signature) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        for (String s : new String[] { String.valueOf(timestamp), signature }) {
            out.write(s.length());
            out.write(s.getBytes("UTF-8"));
        }
        return out.toByteArray();
    }

    /**
     * Sends the intent as a broadcast and drains the main looper, so its handling completes before
     * the asserts.
     */
    private void sync(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keychainSyncCopiesTheNewerFileEitherWay() throws Exception {
        // A first sync with neither file present creates nothing; the first mapping supplies both
        // paths.
        XGameSyncService.triggerSelf(app);
        shadowOf(Looper.getMainLooper()).idle();
        XGameSyncService.SyncMapping mapping = XGameSyncService.getSyncMappings().get(0);
        File internal = new File(mapping.internalPath);
        File external = new File(mapping.externalPath);
        assertFalse(internal.exists() || external.exists());

        // Only internal: copied out.
        FileUtils.writeByteArrayToFile(internal, keychain(200, "in"));
        XGameSyncService.triggerSelf(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(keychain(200, "in"), FileUtils.readFileToByteArray(external));

        // Newer external (media mounted): copied in.
        FileUtils.writeByteArrayToFile(external, keychain(300, "ex"));
        // A media-mounted broadcast naming the external file's folder also starts a sync.
        sync(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(external.getParentFile()))
                .setClass(app, XGameSyncService.class));
        assertArrayEquals(keychain(300, "ex"), FileUtils.readFileToByteArray(internal));

        // Newer internal: copied out.
        FileUtils.writeByteArrayToFile(internal, keychain(400, "in2"));
        XGameSyncService.triggerSelf(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(keychain(400, "in2"), FileUtils.readFileToByteArray(external));

        // Equal dates: both left alone.
        FileUtils.writeByteArrayToFile(external, keychain(400, "other"));
        // Triggered through the explicit action, with the external path as the file list.
        sync(new Intent(XGameSyncService.ACTION_TRIGGER).putExtra(XGameSyncService.EXTRA_FILES,
                new String[] { mapping.externalPath }));
        assertArrayEquals(keychain(400, "in2"), FileUtils.readFileToByteArray(internal));
        assertArrayEquals(keychain(400, "other"), FileUtils.readFileToByteArray(external));

        // An external file whose timestamp can't be read (and holds a '%'): replaced by the internal one.
        FileUtils.writeByteArrayToFile(external, new byte[] { 1, 4, '1', '2', '%', 'z', 0 });
        XGameSyncService.triggerSelf(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(keychain(400, "in2"), FileUtils.readFileToByteArray(external));
    }

    @Test
    public void udidIsSavedAndHardwareIdIsTheFirstDeviceId() {
        Identifiers identifiers = new Identifiers(app);
        String udid = new UDID(identifiers).getID();
        // The id is ff followed by 32 hex digits, and a second Identifiers on the same app returns
        // the same value, so it was saved.
        assertTrue(udid.matches("ff[0-9a-f]{32}"));
        assertEquals(udid, new UDID(new Identifiers(app)).getID());

        String expected = identifiers.getIMEI();
        // The expected value is computed in the same fallback order, so the test holds whichever
        // ids the shadow device provides.
        for (String id : new String[] { identifiers.getMacAddress(), identifiers.getAndroidSerial(),
                identifiers.getAndroidID() }) {
            if (expected == null) expected = id;
        }
        assertEquals(expected, new UDID(identifiers).getHardwareID());
    }

    @Test
    public void referrerIsStoredAndRemoved() {
        UserPreferences preferences = new UserPreferences(app);
        assertNull(preferences.getReferrerUrl());
        preferences.setReferrerUrl(new Intent().putExtra(UserPreferences.REFERRER_INTENT_KEY, "utm_source=friend"));
        assertEquals("utm_source=friend", preferences.getReferrerUrl());
        // After removal getReferrerUrl returns null again, as it did before any referrer was set.
        preferences.removeInstallReferrer();
        assertNull(preferences.getReferrerUrl());
    }

    @Test
    public void runThisOnMainThreadFollowsTheBlockingMode() throws Exception {
        final AtomicBoolean ran = new AtomicBoolean();
        Runnable run = new Runnable() {
            public void run() {
                ran.set(true);
            }
        };
        // A null mode behaves as SOMETIMES: called on the main thread, the runnable runs before
        // the call returns.
        ThreadHelper.runThisOnMainThread(run, null);
        assertTrue("SOMETIMES on the main thread runs at once", ran.getAndSet(false));
        ThreadHelper.runThisOnMainThread(run, BlockingMode.NEVER);
        assertFalse("NEVER posts", ran.get());
        // The posted runnable runs only when the looper is drained.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.getAndSet(false));

        final AtomicBoolean returned = new AtomicBoolean();
        final AtomicBoolean ranBeforeReturn = new AtomicBoolean();
        new Thread(new Runnable() {
            public void run() {
                // From a worker with ALWAYS the call blocks until the main thread has run the
                // runnable; waitFor's idling is what lets it run.
                ThreadHelper.runThisOnMainThread(new Runnable() {
                    public void run() {
                        ran.set(true);
                    }
                }, BlockingMode.ALWAYS);
                // Read right after the call returns, so true proves the runnable finished before
                // the return.
                ranBeforeReturn.set(ran.get());
                returned.set(true);
            }
        }).start();
        GameTestSupport.waitFor("ALWAYS from a worker", new Callable<Boolean>() {
            public Boolean call() {
                return returned.get();
            }
        });
        assertTrue("ALWAYS waits for the main thread", ranBeforeReturn.get());
    }

    @Test
    public void pgLogWorksBeforeInitializeAndKeepsTheLast50() {
        // Sixty entries, so the first ten fall out; the list is oldest first, with index 0 holding
        // entry 10 and index 49 entry 59.
        for (int i = 0; i < 60; i++) {
            PGLog.d("test", "entry " + i);
        }
        List<PGLog.LogItem> last = PGLog.getLast50sorted();
        assertEquals(50, last.size());
        assertNotNull(last.get(0));
        assertEquals("entry 10", last.get(0).message);
        assertEquals("entry 59", last.get(49).message);
        assertEquals("entry 59", PGLog.getLastLogMessage());
    }
}
