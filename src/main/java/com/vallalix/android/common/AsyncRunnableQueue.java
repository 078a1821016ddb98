package com.vallalix.android.common;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named background thread that runs the runnables posted to its handler in order.
 */
public class AsyncRunnableQueue {
    private final Handler handler;

    public AsyncRunnableQueue(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public Handler getHandler() {
        return handler;
    }
}
