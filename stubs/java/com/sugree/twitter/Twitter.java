/* Stand-in for the microblog sign-in library's client (no network here): authorize
 * opens a local session with generated access and secret tokens and tells the
 * listener through the caller's handler. */
package com.sugree.twitter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class Twitter {
	private static final String TAG = "Twitter";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String SECRET_TOKEN = "secret_token";

	private final int mIcon;
	private volatile String mAccessToken;
	private volatile String mSecretToken;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onCancel();

		void onError(DialogError e);

		void onTwitterError(TwitterError e);
	}

	public Twitter(int iconResourceId) {
		mIcon = iconResourceId;
	}

	/**
	 * Unlike the library, which signs in through a web dialog using the consumer key and secret,
	 * this stub ignores the context, key, secret and icon, makes random tokens and always reports
	 * onComplete.
	 */
	public void authorize(Context context, Handler handler, String consumerKey,
			String consumerSecret, final DialogListener listener) {
		final String secretToken = UUID.randomUUID().toString().replace("-", "");
		final String accessToken = UUID.randomUUID().toString().replace("-", "");
		mSecretToken = secretToken;
		mAccessToken = accessToken;
		Log.i(TAG, "authorize: session opened");
		final Bundle values = new Bundle();
		values.putString(ACCESS_TOKEN, accessToken);
		values.putString(SECRET_TOKEN, secretToken);
		final Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
		target.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public boolean isSessionValid() {
		return mAccessToken != null && mSecretToken != null;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getSecretToken() {
		return mSecretToken;
	}
}
