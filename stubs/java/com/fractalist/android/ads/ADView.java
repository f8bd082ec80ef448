/** Stand-in for the Fractal ad SDK: a placeholder banner; getAdOnce reports to the listener on the main thread. */
package com.fractalist.android.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;

import com.alvelin.stub.PlaceholderAdView;

public class ADView extends PlaceholderAdView<AdStatusListener> {
	private static String publishId;
	private Handler stateHandler;
	private int freshInterval;
	private boolean showCloseButton;
	private boolean fadeImage;
	private FullScreenAdCloseListener closeListener;

	public static void setPublishId(String publishId) {
		ADView.publishId = publishId;
	}

	public ADView(Activity activity) {
		super(activity, "Fractal", 0xFFAD1457, Color.WHITE);
	}

	public void setStateHander(Handler stateHandler) {
		this.stateHandler = stateHandler;
	}

	public void setFreshInterval(int freshInterval) {
		this.freshInterval = freshInterval;
	}

	public void setShowCloseButton(boolean showCloseButton) {
		this.showCloseButton = showCloseButton;
	}

	public void setFadeImage(boolean fadeImage) {
		this.fadeImage = fadeImage;
	}

	public void setAdStatusListener(AdStatusListener listener) {
		this.listener = listener;
	}

	public void setFullScreenAdCloseListener(FullScreenAdCloseListener closeListener) {
		this.closeListener = closeListener;
	}

	/**
	 * No ad is fetched here: success only means publishId was non-empty when the report ran;
	 * interval, close and fade settings do nothing.
	 */
	public void getAdOnce() {
		report(() -> publishId);
	}

	@Override
	protected void deliver(boolean ok) {
		if (ok) {
			listener.onReceiveAd();
		} else {
			listener.onFail();
		}
	}
}
