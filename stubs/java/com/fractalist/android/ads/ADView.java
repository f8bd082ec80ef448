/** Stand-in for the Fractal ad SDK: a placeholder banner; getAdOnce reports to the listener on the main thread. */
package com.fractalist.android.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ADView extends FrameLayout {
	private static String publishId;
	private Handler stateHandler;
	private int freshInterval;
	private boolean showCloseButton;
	private boolean fadeImage;
	private AdStatusListener listener;
	private FullScreenAdCloseListener closeListener;

	public static void setPublishId(String publishId) {
		ADView.publishId = publishId;
	}

	public ADView(Activity activity) {
		super(activity);
		setBackgroundColor(0xFFAD1457);
		TextView name = new TextView(activity);
		name.setText("Fractal");
		name.setTextColor(Color.WHITE);
		addView(name);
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

	public void getAdOnce() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) {
				return;
			}
			if (TextUtils.isEmpty(publishId)) {
				listener.onFail();
			} else {
				listener.onReceiveAd();
			}
		});
	}
}
