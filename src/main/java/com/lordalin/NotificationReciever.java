/*
 * Routes the screen-off, screen-on and user-present broadcasts to the music controller's
 * notifications; any other action falls through unhandled.
 */
package com.lordalin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReciever extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			BackgroundMusicPauseResumeController.ntf_screen_off();
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			// Forwarded only for logging; the controller brings the music back on user present,
			// not here.
			BackgroundMusicPauseResumeController.ntf_screen_on();
		} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			BackgroundMusicPauseResumeController.ntf_user_present();
		}
	}
}
