/** Stand-in for the Zhidian ad SDK: a placeholder banner; setting the listener reports to it on the main thread. */
package com.adzhidian.view;

import android.app.Activity;
import android.graphics.Color;

import com.adzhidian.sundry.AdListener;
import com.alvelin.stub.PlaceholderAdView;

public class AdView extends PlaceholderAdView<AdListener> {
	public AdView(Activity activity) {
		super(activity, "Zhidian", 0xFFFBC02D, Color.BLACK);
	}

	public void setReceiveAdListener(AdListener listener) {
		listenAndReportOnce(listener, () -> ZhidianManager.key);
	}

	@Override
	protected void deliver(boolean ok) {
		if (ok) {
			listener.onReceiveAd();
		} else {
			listener.onFailedToReceiveAd();
		}
	}
}
