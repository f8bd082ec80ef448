/** Stand-in for the Wiyun ad SDK: a placeholder banner; requestAd reports to the listener on the main thread. */
package com.wiyun.ad;

import android.content.Context;
import android.graphics.Color;

import com.alvelin.stub.PlaceholderAdView;

public class AdView extends PlaceholderAdView<AdView.AdListener> {
	public interface AdListener {
		void onAdClicked();

		void onAdLoadFailed();

		void onAdLoaded();

		void onAppDownloadFailed();

		void onAppDownloaded();

		void onExitButtonClicked();

		void onMiniSiteClosed();
	}

	private String resId;
	private boolean testMode;
	private int testAdType;

	public AdView(Context context) {
		super(context, "Wiyun", 0xFF00897B, Color.WHITE);
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	public void setTestAdType(int testAdType) {
		this.testAdType = testAdType;
	}

	public void setTextColor(int color) {
		name.setTextColor(color);
	}

	/**
	 * No ad is fetched here: success only means resId was non-empty when the report ran; test
	 * settings do nothing.
	 */
	public void requestAd() {
		report(() -> resId);
	}

	@Override
	protected void deliver(boolean ok) {
		if (ok) {
			listener.onAdLoaded();
		} else {
			listener.onAdLoadFailed();
		}
	}
}
