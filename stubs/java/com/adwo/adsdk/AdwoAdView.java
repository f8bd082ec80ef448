/** Stand-in for the Adwo ad SDK: a placeholder banner; setting the listener reports to it on the main thread. */
package com.adwo.adsdk;

import android.app.Activity;
import android.graphics.Color;

import com.alvelin.stub.PlaceholderAdView;

public class AdwoAdView extends PlaceholderAdView<AdListener> {
	private final String key;

	public AdwoAdView(Activity activity, String key, boolean testMode, int interval) {
		super(activity, "Adwo", 0xFF303F9F, Color.WHITE);
		this.key = key;
	}

	public void setListener(AdListener listener) {
		listenAndReportOnce(listener, () -> key);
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
