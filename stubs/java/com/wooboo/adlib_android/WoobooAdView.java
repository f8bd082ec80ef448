/** Stand-in for the Wooboo ad SDK: a placeholder banner; setting the listener reports to it on the main thread. */
package com.wooboo.adlib_android;

import android.app.Activity;
import android.graphics.Color;

import com.alvelin.stub.PlaceholderAdView;

public class WoobooAdView extends PlaceholderAdView<AdListener> {
	private final String pid;

	public WoobooAdView(Activity activity, String pid, int bgColor, int textColor, boolean testMode, int interval,
			Object attrs) {
		super(activity, "Wooboo", 0xFFF57C00, Color.BLACK);
		this.pid = pid;
	}

	public void setAdListener(AdListener listener) {
		listenAndReportOnce(listener, () -> pid);
	}

	@Override
	protected void deliver(boolean ok) {
		if (ok) {
			listener.onReceiveAd(this);
		} else {
			listener.onFailedToReceiveAd(this);
		}
	}
}
