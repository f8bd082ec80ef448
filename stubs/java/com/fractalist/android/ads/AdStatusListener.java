/** Stand-in for the Fractal ad SDK: the ad view's callbacks. */
package com.fractalist.android.ads;

public interface AdStatusListener {
	void onClick();

	void onFail();

	void onReceiveAd();

	void onRefreshAd();
}
