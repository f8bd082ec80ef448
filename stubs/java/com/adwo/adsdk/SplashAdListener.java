/** Stand-in for the Adwo ad SDK: the full-screen ad's callbacks. */
package com.adwo.adsdk;

public interface SplashAdListener {
	void onReceiveAd(FSAd ad);

	void onFailedToReceiveAd(ErrorCode code);
}
