/** Stand-in for the Youmi ad SDK: the ad view's callbacks. */
package net.youmi.android;

public interface AdViewListener {
	void onAdViewSwitchedAd(AdView view);

	void onConnectFailed(AdView view);
}
