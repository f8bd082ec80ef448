/** Stand-in for the Google AdMob SDK: a placeholder banner; loadAd reports to the listener on the main thread. */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;

import com.alvelin.stub.PlaceholderAdView;

public class AdView extends PlaceholderAdView<AdListener> implements Ad {
	private final String adUnitId;
	private AdRequest lastRequest;

	/**
	 * The size argument is ignored here, unlike the real AdView, which lays the banner out at that
	 * size.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity, "AdMob", 0xFF1A73E8, Color.WHITE);
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public AdRequest getLastRequest() {
		return lastRequest;
	}

	public void loadAd(AdRequest request) {
		lastRequest = request;
		report(() -> adUnitId);
	}

	@Override
	protected void deliver(boolean ok) {
		if (ok) {
			listener.onReceiveAd(this);
		} else {
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.INVALID_REQUEST);
		}
	}
}
