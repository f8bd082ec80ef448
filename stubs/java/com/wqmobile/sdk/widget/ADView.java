/** Stand-in for the WeiQian ad SDK: a placeholder banner; setting the callback reports to it on the main thread. */
package com.wqmobile.sdk.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ADView extends FrameLayout {
	private String appId;
	private String publisherId;
	private WQCallback callback;
	private boolean posted;

	public ADView(Activity activity) {
		super(activity);
		setBackgroundColor(0xFF5D4037);
		TextView name = new TextView(activity);
		name.setText("WeiQian");
		name.setTextColor(Color.WHITE);
		addView(name);
	}

	public void Init(String appId, String publisherId, int interval, boolean testMode) {
		this.appId = appId;
		this.publisherId = publisherId;
	}

	public void setAdReceiveCallBack(WQCallback callback) {
		this.callback = callback;
		if (callback == null || posted) {
			return;
		}
		posted = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (this.callback == null) {
				return;
			}
			if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(publisherId)) {
				this.callback.didFailReceiveAd();
			} else {
				this.callback.didReceiveAd();
			}
		});
	}
}
