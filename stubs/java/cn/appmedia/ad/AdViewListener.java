/** Stand-in for the AppMedia ad SDK: the banner's callbacks. */
package cn.appmedia.ad;

public interface AdViewListener {
	void onReceiveAdSuccess(BannerAdView view);

	void onReceiveAdFailure(BannerAdView view);
}
