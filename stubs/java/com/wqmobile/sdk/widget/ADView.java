/** Stand-in for the WeiQian ad SDK: a placeholder banner; setting the callback reports to it on the main thread. */
package com.wqmobile.sdk.widget;

import android.app.Activity;
import android.graphics.Color;

import com.alvelin.stub.PlaceholderAdView;

public class ADView extends PlaceholderAdView<WQCallback> {
	private String appId;
	private String publisherId;

	public ADView(Activity activity) {
		super(activity, "WeiQian", 0xFF5D4037, Color.WHITE);
	}

	public void Init(String appId, String publisherId, int interval, boolean testMode) {
		this.appId = appId;
		this.publisherId = publisherId;
	}

	public void setAdReceiveCallBack(WQCallback callback) {
		listenAndReportOnce(callback, () -> appId, () -> publisherId);
	}

	@Override
	protected void deliver(boolean ok) {
		if (ok) {
			listener.didReceiveAd();
		} else {
			listener.didFailReceiveAd();
		}
	}
}
