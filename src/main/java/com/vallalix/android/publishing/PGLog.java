package com.vallalix.android.publishing;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An instrumentation class that mimics the heart/soul of the <code>Log</code>
 * class, and adds some features.
 * <p/>
 * These log calls prefix the tag with the thread name and the configured
 * log prefix, then dispatch to the usual <code>android.util.Log</code> calls.
 * Debug and verbose messages are only logged in debug mode.
 * <p/>
 * Also, the features keep track of the last 50 log statements and makes
 * them accessible.
 */
public class PGLog {

    /** Returns the tag prefix made of the thread name and the configured log prefix */
    public static String TAG_PREFIX() {
        Thread t = Thread.currentThread();
        return "[" + t.getName() + "] " + PGConnector.getConfig().getLogPrefix() + "_";
    }

    protected final static LogItem[] last50 = new LogItem[50];
    protected static int counter = 0;

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        addToLast50(tag, msg, tr);
        Log.e(TAG_PREFIX() + tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        d(tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        addToLast50(tag, msg, tr);
        if (PGConnector.getConfig().isDebugMode())
            Log.d(TAG_PREFIX() + tag, msg, tr);
    }

    public static void wtf(String tag, String msg) {
        wtf(tag, msg, null);
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        addToLast50(tag, msg, tr);
        Log.wtf(TAG_PREFIX() + tag, msg, tr);
    }

    public static void v(String tag, String msg) {
        v(tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        addToLast50(tag, msg, tr);
        if (PGConnector.getConfig().isDebugMode())
            Log.v(TAG_PREFIX() + tag, msg, tr);
    }

    private static void addToLast50(String tag, String msg, Throwable tr) {
        synchronized (last50) {
            last50[counter++ % last50.length] = new LogItem(tag, msg, tr);
        }
    }

    public static List<LogItem> getLast50sorted() {
        List<LogItem> liList = new ArrayList<LogItem>();

        int i = Math.min(counter, last50.length);
        for (int j = 0; j < i; j++) {
            // oldest stored item first
            int ix = counter - i + j;
            liList.add(last50[ix % last50.length]);
        }

        return liList;
    }

    public static String getLastLogMessage() {
        int ix = counter - 1;
        return ix < 0 ? null : last50 [ix % last50.length].message;
    }

    public static class LogItem {
        public final String tag;
        public final String message;
        public final Throwable throwable;
        public final Date timestamp = new Date();
        private final Thread thread = Thread.currentThread();

        LogItem(String tag, String message, Throwable throwable) {
            this.tag = tag;
            this.message = message;
            this.throwable = throwable;
        }

        @Override
        public String toString() {
            return timestamp+":[" + thread.getName() + "] " +
                "DEBUG/" + this.tag + "(" + thread.getId() + "): " +
                message;
        }

    }
}
