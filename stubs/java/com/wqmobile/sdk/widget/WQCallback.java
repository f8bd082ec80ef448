/** Stand-in for the WeiQian ad SDK: the ad view's callbacks. */
package com.wqmobile.sdk.widget;

public interface WQCallback {
	void didReceiveAd();

	void didFailReceiveAd();
}
