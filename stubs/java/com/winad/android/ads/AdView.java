/** Stand-in for the WinAd ad SDK: a placeholder banner; requestFreshAd reports to the listener on the main thread. */
package com.winad.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	private String publishId;
	private ADListener listener;
	private boolean testMode;

	public AdView(Context context, AttributeSet attrs, int alpha, int bgColor, int textColor, int interval,
			int keywordColor, boolean visible) {
		super(context, attrs);
		setBackgroundColor(0xFF2E7D32);
		TextView name = new TextView(context);
		name.setText("WinAd");
		name.setTextColor(Color.WHITE);
		addView(name);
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
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) {
				return;
			}
			if (TextUtils.isEmpty(publishId)) {
				listener.onFailedToReceiveAd(this);
			} else {
				listener.onReceiveAd(this);
			}
		});
	}
}
