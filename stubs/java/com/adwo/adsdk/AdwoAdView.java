/** Stand-in for the Adwo ad SDK: a placeholder banner; setting the listener reports to it on the main thread. */
package com.adwo.adsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdwoAdView extends FrameLayout {
	private final String key;
	private AdListener listener;
	private boolean posted;

	public AdwoAdView(Activity activity, String key, boolean testMode, int interval) {
		super(activity);
		this.key = key;
		setBackgroundColor(0xFF303F9F);
		TextView name = new TextView(activity);
		name.setText("Adwo");
		name.setTextColor(Color.WHITE);
		addView(name);
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
		if (listener == null || posted) {
			return;
		}
		posted = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (this.listener == null) {
				return;
			}
			if (TextUtils.isEmpty(key)) {
				this.listener.onFailedToReceiveAd(this);
			} else {
				this.listener.onReceiveAd(this);
			}
		});
	}
}
