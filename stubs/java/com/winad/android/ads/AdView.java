/** Stand-in for the WinAd ad SDK: a placeholder banner; requestFreshAd reports to the listener on the main thread. */
package com.winad.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.alvelin.stub.PlaceholderAdView;

public class AdView extends PlaceholderAdView<ADListener> {
	private String publishId;
	private boolean testMode;

	/**
	 * This stub ignores the alpha, colour, interval and visibility arguments; the banner keeps
	 * fixed placeholder colours.
	 */
	public AdView(Context context, AttributeSet attrs, int alpha, int bgColor, int textColor, int interval,
			int keywordColor, boolean visible) {
		super(context, attrs, "WinAd", 0xFF2E7D32, Color.WHITE);
	}

	public void setPublishId(String publishId) {
		this.publishId = publishId;
	}

	public void setListener(ADListener listener) {
		this.listener = listener;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	public void requestFreshAd() {
		report(() -> publishId);
	}

	@Override
	protected void deliver(boolean ok) {
		if (ok) {
			listener.onReceiveAd(this);
		} else {
			listener.onFailedToReceiveAd(this);
		}
	}
}
