/* Stand-in for the cocos2d-x engine's activity (the native game is absent here):
 * the calls into the game only log what the game was told, the message box is a
 * plain AlertDialog and the background music is a flag. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Cocos2dxActivity extends Activity {
	private static final String TAG = "Cocos2dxActivity";

	public static int screenWidth;
	public static int screenHeight;

	/* The activity that message boxes are shown on (the one created last). */
	private static volatile Cocos2dxActivity sCurrentActivity;
	private static volatile boolean sBackgroundMusicPaused = false;

	private String mPackageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sCurrentActivity = this;
	}

	@Override
	protected void onDestroy() {
		if (sCurrentActivity == this) {
			sCurrentActivity = null;
		}
		super.onDestroy();
	}

	protected void setPackageName(String packageName) {
		mPackageName = packageName;
		Log.i(TAG, "setPackageName: " + mPackageName);
	}

	/* May be called from any thread: the dialog is shown on the UI thread. */
	public static void showMessageBox(final String title, final String message) {
		Log.i(TAG, "showMessageBox: " + title + " " + message);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				final Cocos2dxActivity activity = sCurrentActivity;
				if (activity == null || activity.isFinishing()) {
					Log.w(TAG, "showMessageBox: no activity to show it on");
					return;
				}
				new AlertDialog.Builder(activity)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton("OK", null)
						.show();
			}
		});
	}

	public static void pauseBackgroundMusic() {
		sBackgroundMusicPaused = true;
		Log.i(TAG, "pauseBackgroundMusic");
	}

	public static void resumeBackgroundMusic() {
		sBackgroundMusicPaused = false;
		Log.i(TAG, "resumeBackgroundMusic");
	}

	public static boolean isBackgroundMusicPaused() {
		return sBackgroundMusicPaused;
	}

	// Calls into the native game: there is none, so each one logs what it was told.

	public static void NtfVersionNumber(String version) {
		Log.i(TAG, "NtfVersionNumber: " + version);
	}

	public static void NtfDeviceOrientation(String orientation) {
		Log.i(TAG, "NtfDeviceOrientation: " + orientation);
	}

	public static void NtfOwnedItem(String sku) {
		Log.i(TAG, "NtfOwnedItem: " + sku);
	}

	public static void ItemBought(String sku, boolean restored) {
		Log.i(TAG, "ItemBought: " + sku);
	}

	public static void ItemFailed(String sku, String reason) {
		Log.i(TAG, "ItemFailed: " + sku + " " + reason);
	}

	public static void FacebookSucces() {
		Log.i(TAG, "FacebookSucces");
	}

	public static void FacebookFailed() {
		Log.i(TAG, "FacebookFailed");
	}

	public static void TwitterSucces() {
		Log.i(TAG, "TwitterSucces");
	}
}
