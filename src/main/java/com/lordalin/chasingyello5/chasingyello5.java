/*
 * Runs the game's single activity: it loads the native game libraries, hosts the GL view, and
 * links game code to in-app billing, an ad SDK, analytics, rating prompts, a score service and
 * Facebook and Twitter posting. onCreate fills the static fields (Instance, CONTEXT, APPLICATION,
 * twitter, appirater, mChartboost, mBillingService) that the static request_*, Post* and login
 * methods read, so those calls need onCreate to have run first. Billing results arrive through
 * DungeonsPurchaseObserver, which is registered with ResponseHandler in onStart and removed in
 * onStop. Owned items are read from the purchase database on a worker thread and handed back to
 * the UI thread through mHandler. A progress dialog shown in onPause stays up until
 * ntf_cocos2d_game_reactivated_after_pause or onDestroy dismisses it.
 */
package com.lordalin.chasingyello5;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.InAppBilling.BillingService;
import com.InAppBilling.Consts;
import com.InAppBilling.PurchaseDatabase;
import com.InAppBilling.PurchaseObserver;
import com.InAppBilling.ResponseHandler;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.lordalin.BackgroundMusicPauseResumeController;
import com.lordalin.Config;
import com.lordalin.NotificationReciever;
import com.lordalin.VallaLixController;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.R;
import com.flurry.android.FlurryAgent;
import com.ijsbrandslob.appirater.Appirater;
import com.vallalix.android.publishing.PGConnector;
import com.vallalix.android.publishing.PGIAPCallback;
import com.vallalix.android.publishing.ui.OfferWallDialog;
import com.scoreloop.client.android.core.model.Client;
import com.sugree.twitter.Twitter;
import com.sugree.twitter.TwitterError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Static fields point at the most recently created instance, so static entry points can reach the
 * activity; a newly created instance overwrites Instance, CONTEXT and the view and service
 * references.
 */
@SuppressLint("NewApi")
public class chasingyello5 extends Cocos2dxActivity {
	/**
	 * Assigned in onCreate; stays null if the Client constructor throws a RuntimeException,
	 * because that exception is caught and dropped.
	 */
	public static Client ScoreLoop;
	/**
	 * Dialog ids passed to showDialog when a billing support check returns false.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;
	/**
	 * Product ids the user owns. A set, so an id loaded from the database on every onStart and
	 * again from a purchase callback is kept only once.
	 */
	private Set<String> mOwnedItems = new HashSet<String>();
	private PurchaseDatabase mPurchaseDatabase;
	private DungeonsPurchaseObserver mDungeonsPurchaseObserver;
	/**
	 * Static so the static request_buy_item can start purchases; it is replaced each time onCreate
	 * runs.
	 */
	private static BillingService mBillingService;
	/**
	 * Last star count passed in through VallaLixNtfStars_.
	 */
	private static int vallaLixInfo_stars = 0;

	public static chasingyello5 Instance;
	public static Application APPLICATION;
	public static Context CONTEXT;
	/**
	 * SharedPreferences key; once onRestoreTransactionsResponse stores true, restoreDatabase stops
	 * asking billing to restore transactions.
	 */
	private static final String DB_INITIALIZED = "db_initialized";
	/**
	 * Set from the display rotation in onCreate and sent on every onResume; keeps "NOT SET" if the
	 * rotation matches none of the four Surface constants.
	 */
	private static String mDeviceOrientation = "NOT SET";
	public static Cocos2dxGLSurfaceView statixInstance;
	private static final String TAG = "CHASING YELLO";
	/**
	 * Filled from the package's versionName in onCreate and sent on every onResume.
	 */
	static String mVersionNumber = "not set yet";
	
	private static Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

	static {
		// Loaded once, when the class is initialized and before any onCreate, so the native game
		// code is present before the activity starts using it.
		System.loadLibrary("cocos2d");
		System.loadLibrary("cocosdenshion");
		System.loadLibrary("game");
	}

	/**
	 * When mUsePurchaseItemSku_debug is true, onPurchaseStateChange replaces every reported item
	 * id with this value before granting or failing it.
	 */
	private static String mPurchaseItemSku_debug = "not set yet";
	private static boolean mUsePurchaseItemSku_debug = false;
	
	/**
	 * The body is empty, so every message passed here, including those from
	 * WARNING_UI_REMOVED_FROM_BILLING_TEST_APP, is discarded.
	 */
	private static void BILLING_LOG(String info) {
	}
	private void WARNING_UI_REMOVED_FROM_BILLING_TEST_APP(String info) {
		BILLING_LOG("WARNING_UI_REMOVED_FROM_BILLING_TEST_APP: " + info);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Display display = getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();

		// Maps the display rotation to a short tag, e.g. Surface.ROTATION_90 gives "rot90"; the
		// value is read once here and not updated when the device rotates later.
		if (rotation == Surface.ROTATION_0) {
			mDeviceOrientation = "rot0";
		}
		else if (rotation == Surface.ROTATION_90) {
			mDeviceOrientation = "rot90";
		}
		else if (rotation == Surface.ROTATION_180) {
			mDeviceOrientation = "rot180";
		}
		else if (rotation == Surface.ROTATION_270) {
			mDeviceOrientation = "rot270";
		}
		
		Log.e(TAG, "onCreate ");
		// Tells the music controller the game has launched; the activity later reports pause and
		// resume to it from onPause and onResume.
		BackgroundMusicPauseResumeController.ntf_game_launched();
		
		// pauseDialogExist is a Boolean object that starts as null; setting it here gives the
		// later if-checks in onPause and onDestroy a value to unbox.
		pauseDialogExist=false;
						
		Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);		
		// Must come before any static method that uses CONTEXT, Instance or APPLICATION, such as
		// haveNetworkConnection and MakeSureVallaLixIsInitialized.
		CONTEXT = this;
		Instance = this;
		APPLICATION = getApplication();
		
		// Restarts the more-apps retry count that didFailToLoadMoreApps uses, since the field is
		// static and outlives earlier instances.
		mChartboost_cache_apps_times_failed = 0;

		final String applicationPackageName = getApplication()
				.getPackageName();
		// Hands the application's own package name to the base activity.
		super.setPackageName(applicationPackageName);
		Log.e(TAG, "PACKAGE NAME : " + applicationPackageName);

		try {
			// If the package lookup throws NameNotFoundException, mVersionNumber keeps its earlier
			// value, which is "not set yet" on first launch.
			mVersionNumber = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("tag", e.getMessage());
		}
		
		  // Listens for screen on, screen off and user present broadcasts; the receiver is
		  // unregistered in onDestroy, so each onCreate needs its matching onDestroy.
		  IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		  filter.addAction(Intent.ACTION_SCREEN_OFF);
		  filter.addAction(Intent.ACTION_USER_PRESENT);
		  mReceiver = new NotificationReciever();
		  registerReceiver(mReceiver, filter);

		setContentView(R.layout.game_demo);

		// The GL view gets the layout's text field, and statixInstance exposes the same view to
		// static code.
		mGLView = findViewById(R.id.game_gl_surfaceview);
		mGLView.setTextField(findViewById(R.id.textField));
		statixInstance = mGLView;
		appirater = new Appirater(this);
		
		// mChartboost is only created when Config.ChartBoost_Enabled is set; every use of it in
		// this class checks the same flag.
		if (Config.ChartBoost_Enabled) {
			Log.e(TAG, "CHARTBOOST SETUP");
			//... Instantiate the Chartboost interface class
			mChartboost = Chartboost.sharedChartboost();
			String appId = "YOUR_CHARTBOOST_APP_ID";
			String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";

			//... Call the instance's init method with a ChartboostDelegate implementation
			mChartboost.onCreate(this, appId, appSignature, chartBoostDelegate);

			//... Notify the SDK that the app has become active
			mChartboost.startSession();

			//... Cache more apps
			mChartboost.cacheMoreApps();
		}

		// Reads the icon id of the package com.vallalix.android.chasingyello for the Twitter
		// dialog; if that package is not installed the exception is printed and iconId stays 0.
		PackageManager pm = getPackageManager();
		ApplicationInfo ai = null;
		int iconId = 0;
		try {
			String pkg = "com.vallalix.android.chasingyello";
			ai = pm.getApplicationInfo(pkg, 0);
			iconId = ai.icon;
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// LogInToTwitter runs from static code, so the context and a Handler created here on the
		// UI thread are kept for it.
		TWITTER_CONTEXT = this;
		TWITTER_HANDLER = new Handler();
		twitter = new Twitter(iconId);

		// Posted so that it runs after layout; reading the size directly in onCreate would return
		// 0 because the view has not been measured yet.
		mGLView.post(new Runnable() {
			@Override
			public void run() {
				chasingyello5.screenHeight = mGLView.getHeight();
				chasingyello5.screenWidth = mGLView.getWidth();
			}
		});

		// mHandler is created on the UI thread; the observer and doInitializeOwnedItems post work
		// through it so their results come back to this thread.
		mHandler = new Handler();
		mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(this);
		mPurchaseDatabase = new PurchaseDatabase(this);
		ResponseHandler.register(mDungeonsPurchaseObserver);
		// Both checks run on every launch; a false return from either only shows a dialog and
		// setup continues.
		if (!mBillingService.checkBillingSupported()) {
			showDialog(DIALOG_CANNOT_CONNECT_ID);
		}
		if (!mBillingService.checkBillingSupported("subs")) {
			showDialog(DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
		}
		// Starts VallaLix setup only if a WIFI or MOBILE network is connected right now; it is not
		// retried here later.
		MakeSureVallaLixIsInitialized();
		
		try {
            // Score
            ScoreLoop = new Client(getApplicationContext(),"YOUR_SCORELOOP_GAME_ID", "YOUR_SCORELOOP_GAME_SECRET", null);
        } catch (RuntimeException e) {
        	e.getMessage();
        }
	}

	@Override
	public void onStart() {
		Log.e(TAG, "onStart");
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		ResponseHandler.register(mDungeonsPurchaseObserver);
		initializeOwnedItems();
		
		//... Notify the SDK of the onStart() lifecycle event
		if (Config.ChartBoost_Enabled) {
			mChartboost.onStart(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		ResponseHandler.unregister(mDungeonsPurchaseObserver);
		
		//... Notify the SDK of the onStop() lifecycle event
		if (Config.ChartBoost_Enabled) {
			mChartboost.onStop(this);
		}
		
		Log.e(TAG, "onStop");
	}
	
	/*...Handle back button events*/
	@Override
	public void onBackPressed() {
		// When the ad SDK is enabled and handles the back press itself, the activity does not go
		// back or finish.
		if (!Config.ChartBoost_Enabled || !mChartboost.onBackPressed()) {
			super.onBackPressed();
		}
	}

	

	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestroy");
		super.onDestroy();
		mPurchaseDatabase.close();
		mBillingService.unbind();
		unregisterReceiver(mReceiver);
		if(pauseDialogExist){
			pauseDialog.dismiss();
		}
		pauseDialogExist = false;
	}

	private Handler mHandler;
	private Cocos2dxGLSurfaceView mGLView;
	private BroadcastReceiver mReceiver;

	/**
	 * One shared dialog; pauseDialogExist tells whether it is showing and must be set whenever it
	 * is shown or dismissed.
	 */
	static ProgressDialog pauseDialog;
	static Boolean pauseDialogExist;
	
	@Override
	protected void onPause() {
		
		if(pauseDialogExist){
			pauseDialog.dismiss();
		}
		pauseDialog = new ProgressDialog(this);
		pauseDialog.setMessage("Please Wait...");
		pauseDialog.setCancelable(true);
		pauseDialog.show();
		pauseDialogExist=true;
		Log.e(TAG, "onPause");
		mGLView.onPause();
		super.onPause();
		BackgroundMusicPauseResumeController.ntf_chasingyelo_activity_paused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		facebook.extendAccessTokenIfNeeded(this, null);
		Log.e(TAG, "onResume");
		NtfVersionNumber(mVersionNumber);
		NtfDeviceOrientation(mDeviceOrientation);
		BackgroundMusicPauseResumeController.ntf_chasingyelo_activity_resumed();
	}

	
	private void prependLogEntry(final CharSequence cs) {
		
	}

	
	/**
	 * Builds "<b>product</b>: activity" as styled text, e.g. product "gems" and activity
	 * "PURCHASED" give a bold "gems" followed by ": PURCHASED", then hands it to prependLogEntry.
	 */
	private void logProductActivity(final String product, final String activity) {
		Log.e(TAG, "logProductActivity");
		final SpannableStringBuilder contents = new SpannableStringBuilder();
		contents.append(Html.fromHtml("<b>" + product + "</b>: "));
		contents.append(activity);
		prependLogEntry(contents);
	}

	
	/**
	 * Asks billing to restore past transactions only until a restore succeeds;
	 * onRestoreTransactionsResponse then stores DB_INITIALIZED so later launches skip it.
	 */
	private void restoreDatabase() {
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		final boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);

		if (!initialized) {

			mBillingService.restoreTransactions();

		}
	}

	/**
	 * The database query runs on a new thread so it stays off the UI thread; the result is posted
	 * back through mHandler.
	 */
	private void initializeOwnedItems() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				doInitializeOwnedItems();
			}
		}).start();
	}

	/**
	 * Returns with nothing if the query gives a null cursor. The finally block closes the cursor
	 * even when the "_id" column is missing and getColumnIndexOrThrow throws.
	 */
	private void doInitializeOwnedItems() {
		final Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
		if (cursor == null) {
			return;
		}
		final Set<String> ownedItems = new HashSet<String>();
		try {
			final int productIdCol = cursor
					.getColumnIndexOrThrow("_id");
			while (cursor.moveToNext()) {
				final String productId = cursor.getString(productIdCol);
				ownedItems.add(productId);
			}
		} finally {
			cursor.close();
		}

		// We will add the set of owned items in a new Runnable that runs on
		// the UI thread so that we don't need to synchronize access to
		// mOwnedItems.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mOwnedItems.addAll(ownedItems);
				BILLING_LOG("doInitializeOwnedItems");
				// Iterates the whole set, not just the newly loaded ids, so NtfOwnedItem is called
				// again for items already reported on earlier starts.
				for (final String temp : mOwnedItems) {
					BILLING_LOG("owned item: " + temp);
					NtfOwnedItem(temp);
				}
			}
		});
	}

	// **************************************************************************************************************************
	// **************************************************************************************************************************

	
	private class DungeonsPurchaseObserver extends PurchaseObserver {
		/**
		 * Passes the activity and the UI-thread handler to PurchaseObserver.
		 */
		public DungeonsPurchaseObserver(final Handler handler) {
			super(chasingyello5.this, handler);
		}

		@Override
		public void onBillingSupported(final boolean supported,
				final String type) {
			if (type == null || type.equals("inapp")) {
				if (supported) {
					restoreDatabase();
					WARNING_UI_REMOVED_FROM_BILLING_TEST_APP("ENABLE BUY BUTTON");
					
				} else {
					showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
					
					
				}
			} else if (type.equals("subs")) {
				WARNING_UI_REMOVED_FROM_BILLING_TEST_APP("SUBSRIPTION SUPPORTED");
			} else {
				showDialog(DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
			}
		}

		@Override
		public void onPurchaseStateChange(final Consts.PurchaseState purchaseState,
				String itemId, final int quantity,
				final long purchaseTime,
				final String developerPayload) {
			if(mUsePurchaseItemSku_debug){
				itemId = mPurchaseItemSku_debug;
			}
						
			if (developerPayload == null) {
				logProductActivity(itemId, purchaseState.toString());
			} else {
				logProductActivity(itemId, purchaseState + "\n\t"
						+ developerPayload);
			}

			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				mOwnedItems.add(itemId);
				
				BILLING_LOG("item bought: " + itemId);
				ItemBought(itemId, false);							
				NtfOwnedItem(itemId);	
				
				// Reporting the purchase to VallaLix can throw if it was never initialized; the
				// exception is logged and the item stays granted.
				try {PGConnector.reportIapCompleted(itemId, new PGIAPCallback() {
					@Override
					public void onComplete(boolean success) {
					}
							
				});
				}
				catch (Exception e){
					Log.e(TAG,"WATCH OUT- vallaLix has probably not been initialized. This could happen "
							+ "when the user has enabled internet, just before making the IAP.."
							+ "VallaLix is not initialized before a the time is right.. look in native code");
				}
			}
			
			else{
				
				ItemFailed(itemId, "IAP SOME ERROR/CANCEL OCCURED");
			}
			
			WARNING_UI_REMOVED_FROM_BILLING_TEST_APP(" setOwnedItems ");
			
		}

		@Override
		public void onRequestPurchaseResponse(final BillingService.RequestPurchase request,
				final Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				logProductActivity(request.mProductId, "sending purchase request");
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				logProductActivity(request.mProductId, "dismissed purchase dialog");
			} else {
				logProductActivity(request.mProductId, "request purchase returned " + responseCode);
			}
		}

		@Override
		public void onRestoreTransactionsResponse(
				final BillingService.RestoreTransactions request, final Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				// Update the shared preferences so that we don't perform
				// a RestoreTransactions again.
				final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
				final SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(DB_INITIALIZED, true);
				edit.commit();
			}
		}
	}

	
	// **************************************************************************************************************************
	// **************************************************************************************************************************

	
	public static void request_launch_appirater() {
		// Uses the Appirater created in onCreate and passes true to appLaunched.
		Log.e(TAG, "request_launch_appirater, internet: " );
		appirater.appLaunched(true);
	}

	public static void request_launch_offerwall() {
		Log.e(TAG, "request_launch_offerwall");
		// Builds the offer wall on CONTEXT, the activity set by the latest onCreate.
		final OfferWallDialog offerwall = new OfferWallDialog(chasingyello5.CONTEXT);
		offerwall.show();
	
	}
	
	private static Twitter twitter;
	private static Appirater appirater;
	private static Chartboost mChartboost;
	
	/**
	 * Counts consecutive more-apps cache failures for the retry in didFailToLoadMoreApps.
	 */
	private static int mChartboost_cache_apps_times_failed=0;
	
	/**
	 * Every should* callback returns true, so the ad SDK is never stopped from requesting or
	 * showing content; the others only log when Config.ChartBoost_DEBUG is set.
	 */
	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {
		@Override
		public boolean shouldDisplayInterstitial(String location) {
			if (Config.ChartBoost_DEBUG) {
				Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + location + "'?");
			}
			return true;
		}

		@Override
		public boolean shouldRequestInterstitial(String location) {
			if (Config.ChartBoost_DEBUG) {
				Log.i(TAG, "SHOULD REQUEST INSTERSTITIAL '" + location + "'?");
			}
			return true;
		}

		@Override
		public void didCacheInterstitial(String location) {
			if (Config.ChartBoost_DEBUG) {
				Log.i(TAG, "INTERSTITIAL '" + location + "' CACHED");
			}
		}

		@Override
		public void didFailToLoadInterstitial(String location) {
			if (Config.ChartBoost_DEBUG) {
				Log.i(TAG, "INTERSTITIAL '" + location + "' REQUEST FAILED");
			}
		}

		@Override
		public void didDismissInterstitial(String location) {
			if (Config.ChartBoost_DEBUG) {
				Log.i(TAG, "INTERSTITIAL '" + location + "' DISMISSED");
			}
		}

		@Override
		public void didCloseInterstitial(String location) {
			if (Config.ChartBoost_DEBUG) {
				Log.i(TAG, "INSTERSTITIAL '" + location + "' CLOSED");
			}
		}

		@Override
		public void didClickInterstitial(String location) {
			if (Config.ChartBoost_DEBUG) {
				Log.i(TAG, "DID CLICK INTERSTITIAL '" + location + "'");
			}
		}

		@Override
		public void didShowInterstitial(String location) {
			if (Config.ChartBoost_DEBUG) {
				Log.i(TAG, "INTERSTITIAL '" + location + "' SHOWN");
			}
		}


		@Override
		public boolean shouldRequestInterstitialsInFirstSession() {
			return true;
		}

		@Override
		public boolean shouldDisplayLoadingViewForMoreApps() {
			return true;
		}

		@Override
		public boolean shouldRequestMoreApps() {
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps() {
			if (Config.ChartBoost_DEBUG) {
				Log.i(TAG, "SHOULD DISPLAY MORE APPS?");
			}
			return true;
		}

		@Override
		public void didFailToLoadMoreApps() {
			if (Config.ChartBoost_DEBUG) {
				Log.i(TAG, "MORE APPS REQUEST FAILED");
			}
			// Retries caching after each failure while the count is under 10: failures 1 to 9 each
			// trigger cacheMoreApps, and the 10th resets the count to 0 without retrying, so ten
			// attempts in a row in all.
			mChartboost_cache_apps_times_failed++;
			if(mChartboost_cache_apps_times_failed<10){
				mChartboost.cacheMoreApps();
			}
			else{
				mChartboost_cache_apps_times_failed=0;
			}
		}

		@Override
		public void didCacheMoreApps() {
			if (Config.ChartBoost_DEBUG) {
				Log.i(TAG, "MORE APPS CACHED");
			}
		}

		@Override
		public void didDismissMoreApps() {
			if (Config.ChartBoost_DEBUG) {
				Log.i(TAG, "MORE APPS DISMISSED");
			}
		}

		@Override
		public void didCloseMoreApps() {
			if (Config.ChartBoost_DEBUG) {
				Log.i(TAG, "MORE APPS CLOSED");
			}
		}

		@Override
		public void didClickMoreApps() {
			if (Config.ChartBoost_DEBUG) {
				Log.i(TAG, "MORE APPS CLICKED");
			}
		}

		@Override
		public void didShowMoreApps() {
			if (Config.ChartBoost_DEBUG) {
				Log.i(TAG, "MORE APPS SHOWED");
			}
		}

	};

	public static void request_show_more_apps() {
		Log.e(TAG, "request_show_more_apps chasingyello5");
		// Does nothing when the ad SDK is disabled, because mChartboost is then null.
		if (Config.ChartBoost_Enabled) {
			Log.e(TAG, "chartboost cache and show more apps");
			mChartboost.showMoreApps();
		}
	}
	
	public static void SetFeedVisibility(boolean show){
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the Facebook SDK, so a login begun by facebook.authorize can
		// complete and call its listener.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	
	public static void LogInToFacebook() {
		// Starts the login dialog only when there is no valid session. On success, a post that was
		// waiting for login is sent with the stored facebookMessage.
		if (!facebook.isSessionValid()) {
			facebook.authorize(chasingyello5.Instance,new Facebook.DialogListener() {
				@Override
				public void onComplete(Bundle values) {
					if(isInTheProcessOfPostingFacebookMessage)
					{
						isInTheProcessOfPostingFacebookMessage = false;
						PostOnUsersWall(facebookMessage);
					}
				}
				@Override
				public void onFacebookError(final FacebookError error) {
					// Shows the error's message when it has one, otherwise its toString, and then
					// reports failure through FacebookFailed.
					if (error.getMessage() != null) {
						showMessageBox("Chasing Yello", "Login failed: " + error.getMessage());
					} else {
						showMessageBox("Chasing Yello", "Login failed: " + error.toString());
					}
					FacebookFailed();
				}

				@Override
				public void onError(final DialogError e) {
					if (e.getMessage() != null) {
						showMessageBox("Chasing Yello", "Login failed: " + e.getMessage());
					} else {
						showMessageBox("Chasing Yello", "Login failed: " + e.toString());
					}
					FacebookFailed();
				}

				@Override
				public void onCancel() {
				}
			});
		}
	}

	public static void PostOnUsersWall(final String text) {
		// Without a valid session the text is stored and login is started, and onComplete posts it
		// later. With a session, the network request runs on a new thread.
		if (!facebook.isSessionValid()) {
			facebookMessage = text;
			isInTheProcessOfPostingFacebookMessage = true;
			LogInToFacebook();
		} else {
			final Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					PostOnUsersWall_final(text);
				}
			});
			t.start();
		}
	}

	
	/**
	 * Success is judged only by whether the response body contains the text "error": a body like
	 * {"id":"1_2"} counts as success. FileNotFoundException and MalformedURLException are
	 * subclasses of IOException, so their catches must stay before the IOException catch.
	 */
	public static void PostOnUsersWall_final(final String text) {
		try {
			final Bundle params = new Bundle();
			params.putString("message", text);
			final String json = facebook.request("me/feed", params, "POST");

			if (!json.contains("error")) {
				Log.e(TAG, "posted : " + text + " successfull to your wall");
				FacebookSucces();
				showMessageBox("Chasing Yello", "Post succeeded");
			} else {
				Log.e(TAG, "facebook post failed : " + json);
				showMessageBox("Chasing Yello", "Post failed: " + json);
				FacebookFailed();
			}
		} catch (final FileNotFoundException e) {
			FacebookFailed();
			e.printStackTrace();
			if (e.getMessage() != null) {
				showMessageBox("Chasing Yello", "Post failed: "
						+ e.getMessage());
			} else {
				showMessageBox("Chasing Yello", "Post failed");
			}
		} catch (final MalformedURLException e) {
			FacebookFailed();
			e.printStackTrace();
			if (e.getMessage() != null) {
				showMessageBox("Chasing Yello", "Post failed: "
						+ e.getMessage());
			} else {
				showMessageBox("Chasing Yello", "Post failed");
			}
		} catch (final IOException e) {
			FacebookFailed();
			e.printStackTrace();
			if (e.getMessage() != null) {
				showMessageBox("Chasing Yello", "Post failed: "
						+ e.getMessage());
			} else {
				showMessageBox("Chasing Yello", "Post failed");
			}
		}

	}

	/**
	 * Set in onCreate; LogInToTwitter, which is static, passes these to twitter.authorize.
	 */
	public static Context TWITTER_CONTEXT;
	
	
	public static Handler TWITTER_HANDLER;
	
	public static void LogInToTwitter() {
		// The result reaches dialogListener, whose onComplete posts the stored twitterMessage.
		twitter.authorize(TWITTER_CONTEXT, TWITTER_HANDLER,TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET,dialogListener);
	}

	
	/**
	 * Runs the blocking HTTP post on a new thread; an IllegalArgumentException from the length
	 * check is caught here and shows the failure message.
	 */
	public static void PostOnTwitterWallFinalThreaded(final String message) {
		Log.e(TAG, "PostOnTwitterWallFinalThreaded");
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					PostOnTwitterWallFinal(message);
				} catch (final IllegalArgumentException e) {
					Log.e(TAG, "TWITTER POST ON WALL FAILED " + e);
					showMessageBox("Chasing Yello", "Tweed failed");
				}
			}
		});
		t.start();
	}

	
	public static void PostOnTwitterWallFinal(final String message) {
		// With no valid session it only logs and returns, so the game gets neither a success nor a
		// failure callback.
		if (!twitter.isSessionValid()) {
			Log.e(TAG, "PostOnTwitterWallFinal twitter session is NOT valid");
		} else {
			Log.e(TAG, "PostOnTwitterWallFinal ready to post on twitter wall " + message);

			String oAuthAccessToken = twitter.getAccessToken();
			String oAuthAccessTokenSecret = twitter.getSecretToken();

			// The consumer key and secret plus the user's access token and secret are what sign
			// the request.
			CommonsHttpOAuthConsumer oauthConsumer = new CommonsHttpOAuthConsumer(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);

			oauthConsumer.setTokenWithSecret(oAuthAccessToken,oAuthAccessTokenSecret);
			
			// make sure that the message length is 140 characters or
			// less
			
			int messageLengh = message.length();
			// A 141-character message throws IllegalArgumentException, which
			// PostOnTwitterWallFinalThreaded catches; exactly 140 is allowed.
			if (message == null || messageLengh > 140) {
				
				Log.i(TAG, "TWITTER FAILURE : MESSAGE > 140 chars " + messageLengh);
				throw new IllegalArgumentException("message cannot be null and must be less than 140 chars");
			}

			try {
				HttpClient httpClient = new DefaultHttpClient();

				// post the statuses on twitter
				Uri.Builder builder = new Uri.Builder();
				// Builds a path and query such as "/statuses/update.json?status=hi%20there" for
				// "hi there"; Uri.Builder encodes the text, and the result is appended to the API
				// base URL.
				builder.appendPath("statuses").appendPath("update.json").appendQueryParameter("status", message);

				Uri statusUri = builder.build();

				Log.i(TAG, "HttpPost: " + "https://api.twitter.com/1" + statusUri.toString());
				HttpPost post = new HttpPost("https://api.twitter.com/1" + statusUri.toString());
				// Must be signed after the URL and query are final and before execute, because the
				// OAuth signature covers them.
				oauthConsumer.sign(post);
				
				HttpResponse resp = httpClient.execute(post);
				
				// The body is read before the status check so it is logged even for a failed
				// request.
				String jsonResponseStr = convertStreamToString(resp.getEntity().getContent());
	            // logging the screen name and id will return the status
	            // for the tweet, logging the jsonResponseStr variable
	            // will give you all the data
				
				Log.i(TAG, "response: " + jsonResponseStr);
				// Any status other than 200 throws an IOException, which the catch below turns
				// into the failure message.
				if (resp.getStatusLine().getStatusCode() != 200) {
					throw new IOException("HTTP " + resp.getStatusLine());
				}
	            // The id and screen name are only logged; success does not depend on them being
	            // found.
	            String id = getFirstMatch(ID_PATTERN, jsonResponseStr);
	            Log.i(TAG, "id: " + id);
	            String screenName = getFirstMatch(SCREEN_NAME_PATTERN, jsonResponseStr);
	            Log.i(TAG, "screen name: " + screenName);

				Log.e(TAG, "TWITTER POST ON WALL SUCCESS ");
				TwitterSucces();
				showMessageBox("Chasing Yello", "Tweed submitted");

			} catch (final Exception e) {
				// Catches every exception from the request, including the non-200 IOException, and
				// shows one failure message without calling TwitterSucces.
				Log.e(TAG, "TWITTER POST ON WALL FAILED " + e);
				showMessageBox("Chasing Yello", "Tweed failed");
			}
		}
	}

	
	/**
	 * The "\A" delimiter matches only the start of input, so next() returns the whole stream as
	 * one token; an empty stream throws NoSuchElementException and "" is returned.
	 */
	public static String convertStreamToString(InputStream is)
    {
        String s = "";
        try {
            s = new Scanner(is).useDelimiter("\\A").next();
        }catch(NoSuchElementException e){
            
        }
        return s;
    }
	
	public static String getFirstMatch(Pattern pattern, String body)
	    {
	        Matcher matcher = pattern.matcher(body);
	        // matches() needs the whole body to match, which the leading ".*?" and trailing ".*"
	        // allow; since "." does not match line breaks by default, a body with line breaks
	        // gives null.
	        if (matcher.matches()) {
	            return matcher.group(1);
	        } else {
	            return null;
	        }
	    }
	

	
	public static void PostOnTwitterWall(final String text) {
		// With no valid session the text is stored and the login dialog is shown;
		// dialogListener.onComplete then posts it.
		if (twitter.isSessionValid()) {
			Log.e(TAG, "twitter session is valid");
			PostOnTwitterWallFinalThreaded(text);
		} else {
			Log.e(TAG, "twitter session is NOT valid");
			twitterMessage = text;
			isInTheProcessOfPostingTwitterMessage = true;
			LogInToTwitter();
		}
	}

	
	

	public static void request_quit_app() {
	}

	public static void request_buy_item(String sku) {
		BILLING_LOG("buying:" + sku);
		try {
			// The payload is always mPayloadContents, which stays null. A NullPointerException
			// from the billing call is caught and passed to BILLING_LOG, which discards it.
			if (!mBillingService.requestPurchase(sku, "inapp", mPayloadContents)) {
				BILLING_LOG("requestPurchase ERROR");
			}		
		} 
		catch (NullPointerException e) {
            int hej = 0;
            int number_2 = hej + 1;
    		BILLING_LOG("Billing FAILED with NullPointerException, due to device has not accepted the Market License Agreement");
        }

	}
	
	
	public static void VallaLixNtfStars_(int NumberOfStars)
	{
		// Only stored and logged.
		vallaLixInfo_stars = NumberOfStars;
		Log.e(TAG, "VALLALIX stars " + vallaLixInfo_stars);
	};
	
	
	private static String mPayloadContents = null;
	private static void vallaLixCommunicationLaunch() {
	}
	
	public static void VallaLixNtfLaunch_()
	{
		
	}
	/**
	 * Hold the text of a post that is waiting for login to finish; the flags say whether one is
	 * pending.
	 */
	private static Boolean isInTheProcessOfPostingFacebookMessage = false;
	private static String facebookMessage;
	
	private static String twitterMessage;
	public static void ntf_cocos2d_game_reactivated_after_pause() {
		Log.e(TAG, "ntf_cocos2d_game_reactivated_after_pause ");		
		// Called when the game resumes after a pause; closes the "Please Wait..." dialog that
		// onPause showed.
		if(pauseDialogExist){
			pauseDialog.dismiss();
		}
		pauseDialogExist = false;		
	}
	
	/**
	 * True if any network whose type name is WIFI or MOBILE (case ignored) is connected; other
	 * network types are never counted. Uses CONTEXT, so it needs onCreate to have run.
	 */
	private static boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		final ConnectivityManager cm = (ConnectivityManager) CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (final NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
				if (ni.isConnected()) {
					haveConnectedWifi = true;
				}
			}
			if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
				if (ni.isConnected()) {
					haveConnectedMobile = true;
				}
			}
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	public static Boolean isInternetAvailable() {
		return haveNetworkConnection();
	}

	public static void MakeSureVallaLixIsInitialized() {
		// Does nothing when already initialized; without a network it only logs, so a later call
		// is needed once the device is online.
		if (VallaLixController.isInitialized() == false) {
			if (isInternetAvailable()) {
				Log.e(TAG, "pocket gems was initialized. INTERNET YES: ");
				VallaLixController.makeSureInitialized(APPLICATION, CONTEXT,
						Instance);
			} else {
				Log.e(TAG, "pocket gems could not be initialized. INTERNET NO: ");
			}
		}
	}
	
	private enum Managed { MANAGED, UNMANAGED, SUBSCRIPTION }
	
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	
    /**
     * Twitter end-points for authentication and obtaining tokens.
     */
    public static final String TWITTER_OAUTH_REQUEST_TOKEN_ENDPOINT = "https://api.twitter.com/oauth/request_token";
    public static final String TWITTER_OAUTH_ACCESS_TOKEN_ENDPOINT = "https://api.twitter.com/oauth/access_token";
    public static final String TWITTER_OAUTH_AUTHORIZE_ENDPOINT = "https://api.twitter.com/oauth/authorize";
	
	
    /**
     * For {"id_str":"123","screen_name":"abc"}, group 1 of ID_PATTERN is "123" and group 1 of
     * SCREEN_NAME_PATTERN is "abc"; the id group also accepts an empty string of digits.
     */
    public static final Pattern ID_PATTERN = Pattern.compile(".*?\"id_str\":\"(\\d*)\".*");
    public static final Pattern SCREEN_NAME_PATTERN = Pattern.compile(".*?\"screen_name\":\"([^\"]*).*");
    
    
    protected static String OAUTH_REQUEST_TOKEN = "https://api.twitter.com/oauth/request_token";
    protected static String OAUTH_ACCESS_TOKEN = "https://api.twitter.com/oauth/access_token";
    protected static String  OAUTH_AUTHORIZE = "https://api.twitter.com/oauth/authorize";
	
	private static Boolean isInTheProcessOfPostingTwitterMessage = false;
	
	/**
	 * On completion it posts the stored twitterMessage on a new thread; each error or cancel
	 * callback logs and reports failure through FacebookFailed.
	 */
	private static Twitter.DialogListener dialogListener = new Twitter.DialogListener() {

        // Overload for the Facebook library's DialogError type; the Twitter library's DialogError
        // is handled by the onError below.
        public void onError(final DialogError e) {
        	Log.e(TAG, "TWITER onError called for TwitterDialog", new Exception(e));
            FacebookFailed();
        }

        @Override
        public void onComplete(final Bundle values) {
        	Log.i(TAG, "TWITTER DIALOG LISTENER onComplete");
        	PostOnTwitterWallFinalThreaded(twitterMessage);
            
        }

		@Override
		public void onCancel() {
			Log.e(TAG, " TWITER onCancel");
			FacebookFailed();
		}

		@Override
		public void onError(com.sugree.twitter.DialogError e) {
			Log.e(TAG, "TWITER onError called for TwitterDialog2 dont know why", new Exception(e));
            FacebookFailed();
		}

		@Override
		public void onTwitterError(TwitterError e) {
			Log.e(TAG, "TWITER onTwitterError called for TwitterDialog", new Exception(e));
            FacebookFailed();
		}

    };

}
