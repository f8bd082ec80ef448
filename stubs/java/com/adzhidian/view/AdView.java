/** Stand-in for the Zhidian ad SDK: a placeholder banner; setting the listener reports to it on the main thread. */
package com.adzhidian.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adzhidian.sundry.AdListener;

public class AdView extends FrameLayout {
	private AdListener listener;
	private boolean posted;

	public AdView(Activity activity) {
		super(activity);
		setBackgroundColor(0xFFFBC02D);
		TextView name = new TextView(activity);
		name.setText("Zhidian");
		name.setTextColor(Color.BLACK);
		addView(name);
	}

	public void setReceiveAdListener(AdListener listener) {
		this.listener = listener;
		if (listener == null || posted) {
			return;
		}
		posted = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (this.listener == null) {
				return;
			}
			if (TextUtils.isEmpty(ZhidianManager.key)) {
				this.listener.onFailedToReceiveAd();
			} else {
				this.listener.onReceiveAd();
			}
		});
	}
}
