package com.vallalix.android.common;

/**
 * How {@link ThreadHelper#runThisOnMainThread} waits for its runnable.
 */
public enum BlockingMode {
    /** Always post to the main thread and return at once. */
    NEVER,
    /** Run directly on the main thread, otherwise post and return at once. */
    SOMETIMES,
    /** Always wait until the runnable has run on the main thread. */
    ALWAYS
}
