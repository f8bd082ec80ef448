/** Stand-in for the WinAd ad SDK: the ad view's callbacks. */
package com.winad.android.ads;

public interface ADListener {
	void onReceiveAd(AdView view);

	void onFailedToReceiveAd(AdView view);
}
