/*
 * Keeps a generated UDID and an install referrer as string entries in one private
 * SharedPreferences file named by SHARED_PREFERENCES_ID. Reads and removals go through a handle
 * created lazily from the application context, while each write fetches the file by the same name
 * from the given context. Writes and removals commit synchronously.
 */
package com.vallalix.android.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Android shared preferences for the game.
 */
public class UserPreferences {
    public static final String SHARED_PREFERENCES_ID = "com.vallalix.android.common";

    public static final String REFERRER_INTENT_KEY = "referrer";

    public static final String UDID_PREF = "GENERATED_UDID";
    public static final String REFERRER_PREF = "REFERRER";

    /**
     * Null until getPreferences first runs; writes never use it.
     */
    protected SharedPreferences preferences;
    private final Context context;

    public UserPreferences(Context context) {
        this.context = context;
    }

    private SharedPreferences getPreferences() {
        if (preferences == null) {
            // The application context keeps the cached handle from holding on to an activity or
            // service context.
            preferences = context.getApplicationContext()
                    .getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public String getReferrerUrl() {
        String result = readPreferencesKey(REFERRER_PREF);
        Log.d("InstallReferrerInPrefs", String.valueOf(result));
        return result;
    }

    public void setReferrerUrl(Intent intent) {
        // With no referrer extra the value is null, and putString with null removes the key, so
        // any earlier referrer is cleared.
        String referrerString = intent.getStringExtra(REFERRER_INTENT_KEY);
        writePreferencesKeyValue(REFERRER_PREF, referrerString);
    }

    public void removeInstallReferrer() {
        removePreferencesKey(REFERRER_PREF);
    }

    public void setGeneratedUDID(String udidString) {
        writePreferencesKeyValue(UDID_PREF, udidString);
    }

    public String getGeneratedUDID() {
        return readPreferencesKey(UDID_PREF);
    }

    private String readPreferencesKey(String preferenceName) {
        // Null when the key was never written or was removed.
        return getPreferences().getString(preferenceName, null);
    }

    private void writePreferencesKeyValue(String key, String value) {
        try {
            SharedPreferences settings =
                    context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            // commit blocks until the value is written, so a read right after sees it.
            editor.commit();
        } catch (Throwable throwable) {
            // Any failure is wrapped with the key and value in its message and handed to
            // ExceptionUtil.rethrowIfTesting.
            ExceptionUtil.rethrowIfTesting(new RuntimeException("error trying to save key " + key
                    + " and value " + value, throwable));
        }
    }

    private void removePreferencesKey(String key) {
        // Unlike writes, removal uses the cached handle and catches no exceptions.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove(key);
        editor.commit();
    }
}
