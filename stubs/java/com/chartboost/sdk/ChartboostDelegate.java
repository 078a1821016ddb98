/* Stand-in for the ad SDK's delegate interface (no ad network here): the 18
 * callbacks the activity implements. */
package com.chartboost.sdk;

public interface ChartboostDelegate {
	boolean shouldDisplayInterstitial(String location);

	boolean shouldRequestInterstitial(String location);

	void didCacheInterstitial(String location);

	void didFailToLoadInterstitial(String location);

	void didDismissInterstitial(String location);

	void didCloseInterstitial(String location);

	void didClickInterstitial(String location);

	void didShowInterstitial(String location);

	boolean shouldRequestInterstitialsInFirstSession();

	boolean shouldDisplayLoadingViewForMoreApps();

	boolean shouldRequestMoreApps();

	boolean shouldDisplayMoreApps();

	void didFailToLoadMoreApps();

	void didCacheMoreApps();

	void didDismissMoreApps();

	void didCloseMoreApps();

	void didClickMoreApps();

	void didShowMoreApps();
}
