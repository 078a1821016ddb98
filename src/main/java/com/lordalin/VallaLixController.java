/*
 * Sets up the VallaLix connector at most once, pointing it at the configured host and port. It
 * then connects with a handler that passes the server's star count and the ready-for-play signal
 * back to the chasingyello5 activity through its static notifications.
 */
package com.lordalin;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.lordalin.chasingyello5.chasingyello5;
import com.vallalix.android.publishing.PGConfiguration;
import com.vallalix.android.publishing.PGConnectHandlerDelayed;
import com.vallalix.android.publishing.PGConnector;

public class VallaLixController {
	private static final String TAG = "VALLALIX";
	private static boolean mInitialized = false;

	public static boolean isInitialized() {
		return mInitialized;
	}

	public static void makeSureInitialized(Application application, Context context, chasingyello5 activity) {
		if (mInitialized) {
			return;
		}
		// The flag is set before the setup runs, so a repeat call returns at once even if the
		// setup below throws.
		mInitialized = true;
		Log.e(TAG, "initialize, server " + Config.VallaLix_Server_Host + ":" + Config.VallaLix_Server_Port);
		PGConnector.initialize(application, new PGConfiguration()
				.withServerHostName(Config.VallaLix_Server_Host)
				.withServerPort(Config.VallaLix_Server_Port)
				.withSourceStore(PGConfiguration.SOURCE_STORE_GOOGLE)
				.withClientVersion(PGConfiguration.CLIENT_VERSION_FROM_MANIFEST));

		PGConnectHandlerDelayed handler = new PGConnectHandlerDelayed(activity) {
			@Override
			public void setTotalOfferCurrency(long cash, long stars) {
				// Only the stars reach the game, narrowed to int; the cash value is not passed on.
				chasingyello5.VallaLixNtfStars_((int) stars);
			}

			@Override
			public void onReadyForPlay() {
				Log.e(TAG, "onReadyForPlay");
				chasingyello5.VallaLixNtfLaunch_();
			}
		};
		PGConnector.connect(handler);
		handler.gameLaunchCompleted();
	}
}
