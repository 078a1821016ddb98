/* Stand-in for the analytics SDK (no analytics service here): sessions are only logged. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "onStartSession");
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession");
	}
}
