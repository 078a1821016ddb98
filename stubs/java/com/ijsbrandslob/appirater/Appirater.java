/* Stand-in for the rate-this-app prompt library (a small working replacement):
 * counts launches in SharedPreferences and, once the count reaches
 * LAUNCHES_UNTIL_PROMPT, asks the user to rate the app on the market. */
package com.ijsbrandslob.appirater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

public class Appirater {
	private static final String TAG = "Appirater";

	/* Launches counted before the prompt is shown (again after "Later"). */
	public static final int LAUNCHES_UNTIL_PROMPT = 3;

	private static final String PREFS_NAME = "appirater";
	private static final String PREF_LAUNCH_COUNT = "launch_count";
	private static final String PREF_RATED = "rated";
	private static final String PREF_DECLINED = "declined";

	private final Activity mActivity;
	private final SharedPreferences mPrefs;
	private AlertDialog mDialog;

	public Appirater(Activity activity) {
		mActivity = activity;
		mPrefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/* Counts one launch; may be called from any thread (the prompt is shown on the UI thread). */
	public void appLaunched(boolean canPrompt) {
		final int launchCount;
		synchronized (this) {
			launchCount = mPrefs.getInt(PREF_LAUNCH_COUNT, 0) + 1;
			mPrefs.edit().putInt(PREF_LAUNCH_COUNT, launchCount).commit();
		}
		Log.i(TAG, "appLaunched: " + launchCount);
		if (canPrompt && launchCount >= LAUNCHES_UNTIL_PROMPT
				&& !mPrefs.getBoolean(PREF_RATED, false)
				&& !mPrefs.getBoolean(PREF_DECLINED, false)) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showRatingDialog();
				}
			});
		}
	}

	private void showRatingDialog() {
		if (mActivity.isFinishing() || (mDialog != null && mDialog.isShowing())) {
			return;
		}
		final CharSequence appName = mActivity.getApplicationInfo().loadLabel(
				mActivity.getPackageManager());
		mDialog = new AlertDialog.Builder(mActivity)
				.setTitle("Rate " + appName)
				.setMessage("If you enjoy " + appName
						+ ", would you take a moment to rate it? Thank you for your support!")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPrefs.edit().putBoolean(PREF_RATED, true).commit();
						openMarketPage();
					}
				})
				.setNeutralButton("Later", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						remindLater();
					}
				})
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPrefs.edit().putBoolean(PREF_DECLINED, true).commit();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						remindLater();
					}
				})
				.create();
		mDialog.show();
	}

	private synchronized void remindLater() {
		mPrefs.edit().putInt(PREF_LAUNCH_COUNT, 0).commit();
	}

	private void openMarketPage() {
		final Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
		try {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "No market app to open " + uri);
		}
	}
}
