/** Stand-in for the Youmi ad SDK: a placeholder banner; setting the listener reports to it on the main thread. */
package net.youmi.android;

import android.app.Activity;
import android.graphics.Color;

import com.alvelin.stub.PlaceholderAdView;

public class AdView extends PlaceholderAdView<AdViewListener> {
	public AdView(Activity activity, int bgColor, int textColor, int alpha) {
		super(activity, "Youmi", 0xFF7B1FA2, Color.WHITE);
	}

	public void setAdViewListener(AdViewListener listener) {
		listenAndReportOnce(listener, () -> AdManager.appId);
	}

	@Override
	protected void deliver(boolean ok) {
		if (ok) {
			listener.onAdViewSwitchedAd(this);
		} else {
			listener.onConnectFailed(this);
		}
	}
}
