package com.vallalix.android.common;

import android.os.Build;
import android.util.Log;

public class ExceptionUtil {
    /** Rethrows the exception when running under test (Robolectric), otherwise logs it. */
    public static void rethrowIfTesting(RuntimeException e) {
        if ("robolectric".equals(Build.FINGERPRINT)) {
            throw e;
        }
        Log.e("ExceptionUtil", e.getMessage(), e);
    }
}
