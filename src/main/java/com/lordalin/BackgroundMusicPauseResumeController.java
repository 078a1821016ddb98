package com.lordalin;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The background music plays while the activity is resumed and the user is present:
 * it pauses when the activity pauses or the screen goes off, and the screen coming on
 * under the lock screen does not bring it back.
 */
public class BackgroundMusicPauseResumeController {
	private static final String TAG = "CHASING YELLO MUSIC";
	private static boolean mActivityResumed = false;
	private static boolean mUserPresent = true;
	private static boolean mMusicPaused = false;

	public static void ntf_game_launched() {
		Log.e(TAG, "ntf_game_launched");
		mActivityResumed = false;
		mUserPresent = true;
		mMusicPaused = false;
	}

	public static void ntf_chasingyelo_activity_paused() {
		Log.e(TAG, "ntf_chasingyelo_activity_paused");
		mActivityResumed = false;
		update();
	}

	public static void ntf_chasingyelo_activity_resumed() {
		Log.e(TAG, "ntf_chasingyelo_activity_resumed");
		mActivityResumed = true;
		update();
	}

	public static void ntf_screen_off() {
		Log.e(TAG, "ntf_screen_off");
		mUserPresent = false;
		update();
	}

	public static void ntf_screen_on() {
		Log.e(TAG, "ntf_screen_on");
	}

	public static void ntf_user_present() {
		Log.e(TAG, "ntf_user_present");
		mUserPresent = true;
		update();
	}

	private static void update() {
		boolean play = mActivityResumed && mUserPresent;
		if (play && mMusicPaused) {
			mMusicPaused = false;
			Cocos2dxActivity.resumeBackgroundMusic();
		} else if (!play && !mMusicPaused) {
			mMusicPaused = true;
			Cocos2dxActivity.pauseBackgroundMusic();
		}
	}
}
