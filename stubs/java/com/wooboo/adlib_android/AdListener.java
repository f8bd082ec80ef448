/** Stand-in for the Wooboo ad SDK: the ad view's callbacks. */
package com.wooboo.adlib_android;

public interface AdListener {
	void onReceiveAd(Object ad);

	void onFailedToReceiveAd(Object ad);

	void onPlayFinish();
}
