package com.vallalix.android.chasingyello;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
