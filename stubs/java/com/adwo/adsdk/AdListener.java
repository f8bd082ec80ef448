/** Stand-in for the Adwo ad SDK: the banner's callbacks. */
package com.adwo.adsdk;

public interface AdListener {
	void onReceiveAd(AdwoAdView view);

	void onFailedToReceiveAd(AdwoAdView view);

	void onFailedToReceiveRefreshedAd(AdwoAdView view);
}
