package com.vallalix.android.common;

import android.os.Handler;
import android.os.Looper;

import com.vallalix.android.publishing.PGLog;

/**
 * This class has utility/helper methods for dealing with threading behavior.
 */
public class ThreadHelper {
    private static final String LOG_TAG = "ThreadHelper";

    /**
     * Indicate if the current thread is the UI thread.
     */
    public static boolean currentlyRunningOnMainThread() {
        boolean result = false;

        try {
            if (Thread.currentThread() ==
                Looper.getMainLooper().getThread()) {
                result = true;
            }
        } catch (Throwable ex) {
            // The main looper could not be queried, so use a simple
            // name-based fallback instead.
            String threadName = Thread.currentThread().getName();
            PGLog.e(LOG_TAG, "Unable to determine reliably if the current " +
                "thread (" + threadName + ") is the UI thread.  Falling back " +
                "to a name comparison.", ex);
            // Treat a thread named "main" as the UI thread.
            if ("main".equals(threadName)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Run the runnable on the main UI thread.  Depending on the blocking mode,
     * either post it to the main thread and return at once, or run it and
     * wait for it to complete.
     *
     * @param runnable
     *            the runnable that must run on the main UI thread.
     * @param blockingMode
     *            {@code NEVER} always posts without waiting, {@code ALWAYS}
     *            always waits for completion, and {@code SOMETIMES} (the
     *            default when {@code null}) runs directly when already on the
     *            main thread and otherwise posts without waiting.
     */
    public static void runThisOnMainThread(final Runnable runnable,
                                           BlockingMode blockingMode) {
        if (blockingMode == null) {
            blockingMode = BlockingMode.SOMETIMES;
        }

        boolean onMainThread = currentlyRunningOnMainThread();

        // This is not a bizarre calculation of a weird xor, and is intentional.
        // Go read the docs for BlockingMode.
        if ((blockingMode == BlockingMode.NEVER) ||
            ((blockingMode == BlockingMode.SOMETIMES) && !onMainThread)) {
            // blockingMode is SOMETIMES, but we're not on the main thread, or
            // blockingMode is NEVER
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            // blockingMode is ALWAYS, or blockingMode is SOMETIMES and we're
            // currently on the main thread
            if (onMainThread) {
                runnable.run();
            } else {
                // Post to the main thread and wait until the runnable is done.
                final Object lock = new Object();
                Runnable notifyingRunnable = new Runnable() {
                    public void run() {
                        try {
                            runnable.run();
                        } finally {
                            synchronized (lock) {
                                lock.notify();
                            }
                        }
                    }
                };
                synchronized (lock) {
                    new Handler(Looper.getMainLooper()).post(notifyingRunnable);
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }
}
