/** Stand-in for the Google AdMob SDK: a placeholder banner; loadAd reports to the listener on the main thread. */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
	private final String adUnitId;
	private AdListener listener;
	private AdRequest lastRequest;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
		setBackgroundColor(0xFF1A73E8);
		TextView name = new TextView(activity);
		name.setText("AdMob");
		name.setTextColor(Color.WHITE);
		addView(name);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public AdRequest getLastRequest() {
		return lastRequest;
	}

	public void loadAd(AdRequest request) {
		lastRequest = request;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) {
				return;
			}
			if (TextUtils.isEmpty(adUnitId)) {
				listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.INVALID_REQUEST);
			} else {
				listener.onReceiveAd(this);
			}
		});
	}
}
