/* Stand-in for the social sign-in SDK's client (no network here): authorize opens a
 * local session at once; request answers "me/feed" posts with a new post id and
 * anything else with an error JSON, as the graph server would. */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class Facebook {
	private static final String TAG = "Facebook";
	private static final String TOKEN = "access_token";

	private static final AtomicLong sPostIds = new AtomicLong(System.currentTimeMillis());

	private final String mAppId;
	private volatile String mAccessToken;
	private volatile long mUserId;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public interface ServiceListener {
		void onComplete(Bundle values);
	}

	public Facebook(String appId) {
		mAppId = appId;
	}

	public boolean isSessionValid() {
		return mAccessToken != null;
	}

	/* Opens a session and tells the listener at once. */
	public void authorize(Activity activity, DialogListener listener) {
		// No login dialog or single sign-on activity is shown, and the activity is ignored. The
		// user id is a random number from 100000000 to 999999999.
		mUserId = 100000000L + new Random().nextInt(900000000);
		mAccessToken = UUID.randomUUID().toString();
		Log.i(TAG, "authorize: session opened");
		final Bundle values = new Bundle();
		values.putString(TOKEN, mAccessToken);
		listener.onComplete(values);
	}

	/**
	 * Empty here. In the SDK it finishes a single sign-on that authorize started, which this stub
	 * never does.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/* Returns whether a session exists (its token never expires here). */
	public boolean extendAccessTokenIfNeeded(Context context, ServiceListener listener) {
		final String token = mAccessToken;
		if (token == null) {
			return false;
		}
		if (listener != null) {
			final Bundle values = new Bundle();
			values.putString(TOKEN, token);
			listener.onComplete(values);
		}
		return true;
	}

	public String request(String graphPath, Bundle params, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		if (!isSessionValid()) {
			return errorJson("An active access token is required", "OAuthException");
		}
		if ("me/feed".equals(graphPath) && "POST".equalsIgnoreCase(httpMethod)) {
			final String message = params == null ? null : params.getString("message");
			if (message == null || message.length() == 0) {
				return errorJson("(#100) message is empty", "OAuthException");
			}
			final String postId = mUserId + "_" + sPostIds.incrementAndGet();
			Log.i(TAG, "request: posted " + postId);
			return "{\"id\":" + JSONObject.quote(postId) + "}";
		}
		return errorJson("Unsupported request: " + httpMethod + " " + graphPath,
				"GraphMethodException");
	}

	private static String errorJson(String message, String type) {
		return "{\"error\":{\"message\":" + JSONObject.quote(message)
				+ ",\"type\":" + JSONObject.quote(type) + "}}";
	}
}
