/** Stand-in for the Zhidian ad SDK: the ad view's callbacks. */
package com.adzhidian.sundry;

public interface AdListener {
	void onReceiveAd();

	void onFailedToReceiveAd();
}
