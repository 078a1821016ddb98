/* Stand-in for the score service's client (no score service here): it only keeps
 * the values it was made with. */
package com.scoreloop.client.android.core.model;

import android.content.Context;

public class Client {
	private final Context mContext;
	private final String mGameId;
	private final String mGameSecret;
	private final Object mObserver;

	public Client(Context context, String gameId, String gameSecret, Object observer) {
		mContext = context;
		mGameId = gameId;
		mGameSecret = gameSecret;
		mObserver = observer;
	}
}
