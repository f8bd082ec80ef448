/** Stand-in for the Wooboo ad SDK: a placeholder banner; setting the listener reports to it on the main thread. */
package com.wooboo.adlib_android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class WoobooAdView extends FrameLayout {
	private final String pid;
	private AdListener listener;
	private boolean posted;

	public WoobooAdView(Activity activity, String pid, int bgColor, int textColor, boolean testMode, int interval,
			Object attrs) {
		super(activity);
		this.pid = pid;
		setBackgroundColor(0xFFF57C00);
		TextView name = new TextView(activity);
		name.setText("Wooboo");
		name.setTextColor(Color.BLACK);
		addView(name);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
		if (listener == null || posted) {
			return;
		}
		posted = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (this.listener == null) {
				return;
			}
			if (TextUtils.isEmpty(pid)) {
				this.listener.onFailedToReceiveAd(this);
			} else {
				this.listener.onReceiveAd(this);
			}
		});
	}
}
