package com.vallalix.android.publishing;

import android.os.Process;

/**
 * Sends a crash report for an uncaught exception, waiting for it, then ends the app
 * through the handler that was installed before, or by killing the process.
 */
class PGExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String LOG_TAG = "PGExceptionHandler";
    private final Thread.UncaughtExceptionHandler previousHandler =
            Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            new PGServer().sendCrashReport(PGConnector.getInfo().getUDID(), ex, true);
        } catch (Throwable t) {
            PGLog.e(LOG_TAG, "Crash report not sent", t);
        }
        if (PGConnector.getConfig().isExitOnUnhandledException()) {
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, ex);
            } else {
                Process.killProcess(Process.myPid());
            }
        }
    }
}
