/*
 * Shows web content full screen in a dialog, with an optional close button in the top-right
 * corner. The constructors only store settings. The first show() call builds the views through
 * initializeContents(), which loads either a URL or an HTML string into a JavaScript-enabled
 * WebView. show() then schedules the close button's reveal when a delay was given. Later show()
 * calls reuse the built views, and getWebView() and getImageView() return null until the first
 * show().
 */
package com.vallalix.android.publishing.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vallalix.android.common.AssetUtils;
import com.vallalix.android.publishing.PGConnector;
import com.vallalix.android.publishing.R;

public class FullScreenWebDialog extends Dialog {

    /**
     * Passes close resource 0 and a null asset, so initializeContents() builds no close button for
     * this dialog, and theme 0 selects the default full-screen theme.
     */
    public static void showOfferWall(Activity activity) {
        new FullScreenWebDialog(activity, 0, PGConnector.getOfferWallURL(), null, null, 0, 0).show();
    }

	
	protected final Activity activity;
	
	protected final String messageUrl;
	protected final String messageHtml;
	protected final String closeImageAsset;
	protected final int closeImageResource;
	/**
	 * Seconds before the close button appears; show() converts it to milliseconds, so 2.5 becomes
	 * a 2500 ms delay.
	 */
	protected final double closeButtonDelay;
	/**
	 * Set by initializeContents() only when the close button starts hidden, then posted and
	 * cleared by show(), so the reveal is scheduled at most once.
	 */
	private Runnable showDelayedRunnable;
    private WebView webView;
    private ImageView imageView;
	
	
	
	/**
	 * Uses the default theme, the bundled close drawable and no delay, so the close button is
	 * visible at once.
	 */
	public FullScreenWebDialog(Activity activity, String messageUrl, String messageHtml) {
		this(activity, 0, messageUrl, messageHtml, null, 
				R.drawable.pg_close_ad_button, 0);
	}
	public FullScreenWebDialog(Activity activity, int themeId, String messageUrl, String messageHtml, 
			String closeImageAsset, int closeImageResource, double closeButtonDelay) {
		super(activity,
		        themeId == 0
		                ? android.R.style.Theme_Light_NoTitleBar_Fullscreen
		        : themeId);
		this.activity = activity;
		this.messageUrl = messageUrl;
		this.messageHtml = messageHtml;
		this.closeImageAsset = closeImageAsset;
		this.closeImageResource = closeImageResource;
		this.closeButtonDelay = closeButtonDelay;
	}
	
	
    @Override
    public void show() {
    	initializeContents();
		if (showDelayedRunnable != null) {
			// The no-argument Handler binds to the calling thread's Looper, so show() has to run
			// on a thread that has one, normally the UI thread.
			new Handler().postDelayed(showDelayedRunnable, (long)(closeButtonDelay*1000));
			showDelayedRunnable = null;
		}
        super.show();
    }

    protected void initializeContents() {
    	// A non-null webView marks the views as built, so repeated show() calls keep the already
    	// loaded page.
    	if (webView != null) return;
    	
    	Context context = getContext();
    	
    	WebView webView = new WebView(context);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        
        // A URL takes precedence over HTML; when both are null, a placeholder page is loaded
        // instead.
        if (messageUrl != null) {
        	webView.loadUrl(messageUrl);
        } else {
        	String data = null;
        	if (messageHtml != null) {
        	    data = messageHtml;
        	} else {
        	    Log.d("NO DATA", "showing that error");
        	    data = "<html>\n" +
        	            "<!-- Error: messageUrl and messageHtml are both null -->\n" +
        	            "<body>No Data</body>\n" +
        	            "</html>";
        	}
            webView.loadDataWithBaseURL("http://", data, null, "base64", null);
        }
        
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.addView(webView, webViewParams);
        
        ImageView imageView = null;
        // A resource id wins over an asset name; with neither, no close button is created and no
        // delayed reveal is scheduled.
        if (closeImageResource != 0) {
        	imageView = new ImageView(context);
        	imageView.setImageResource(closeImageResource);
        } else if (closeImageAsset != null) {
        	imageView = new ImageView(context);
    		imageView.setImageDrawable(AssetUtils.loadDrawableAsset(context, closeImageAsset));
    	}
        
        if (imageView != null) {
        	RelativeLayout.LayoutParams imageViewParams = null;
        	int size = getCloseButtonSize();
    		imageViewParams = new RelativeLayout.LayoutParams(size, size);
    		imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    		
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FullScreenWebDialog.this.dismiss();
                }
            });
            relativeLayout.addView(imageView, imageViewParams);
            
			// Hide the close button until the delay passes; show() schedules the runnable.
			if (closeButtonDelay > 0.1) {
				final ImageView finalImageView = imageView;
				// Delays of 0.1 s or less skip this branch, so the button stays visible and no
				// runnable is set.
				finalImageView.setVisibility(View.GONE);
				
				showDelayedRunnable	= new Runnable() {
					public void run() {
						finalImageView.setVisibility(View.VISIBLE);
					}
				};
			}

        }

        setContentView(relativeLayout);
        
        // Assigned only after setContentView, so the guard at the top of this method skips
        // rebuilding only once the layout is complete.
        this.webView = webView;
        this.imageView = imageView;
    }
    
    public int getCloseButtonSize() {
    	DisplayMetrics displayMetrics = new DisplayMetrics();
    	activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    	// Using the longer edge keeps the size the same in either orientation; 1920x1080 gives
    	// 1920 / 15 = 128 px per side.
    	int size = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
    	return size / 15;
    }

	public WebView getWebView() {
		return webView;
	}

	public ImageView getImageView() {
		return imageView;
	}
}
