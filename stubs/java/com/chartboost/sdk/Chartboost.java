/* Stand-in for the ad SDK's entry point (there is no ad network here): every
 * "more apps" request fails, reported later on the main looper as a network answer
 * would be; no ad is ever on screen. */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Chartboost {
	private static final String TAG = "Chartboost";

	private static Chartboost sSharedChartboost;

	private ChartboostDelegate mDelegate;

	private Chartboost() {
	}

	public static synchronized Chartboost sharedChartboost() {
		if (sSharedChartboost == null) {
			sSharedChartboost = new Chartboost();
		}
		return sSharedChartboost;
	}

	public void onCreate(Activity activity, String appId, String appSignature,
			ChartboostDelegate delegate) {
		mDelegate = delegate;
		Log.i(TAG, "onCreate: " + appId);
	}

	public void startSession() {
		Log.i(TAG, "startSession");
	}

	public void cacheMoreApps() {
		Log.i(TAG, "cacheMoreApps");
		postMoreAppsFailed();
	}

	public void showMoreApps() {
		Log.i(TAG, "showMoreApps");
		postMoreAppsFailed();
	}

	public void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	/* No ad is on screen, so the back press is never consumed. */
	public boolean onBackPressed() {
		return false;
	}

	private void postMoreAppsFailed() {
		final ChartboostDelegate delegate = mDelegate;
		if (delegate == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				delegate.didFailToLoadMoreApps();
			}
		});
	}
}
