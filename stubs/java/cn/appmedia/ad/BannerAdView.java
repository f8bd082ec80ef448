/** Stand-in for the AppMedia ad SDK: a placeholder banner; setting the listener reports to it on the main thread. */
package cn.appmedia.ad;

import android.app.Activity;
import android.graphics.Color;

import com.alvelin.stub.PlaceholderAdView;

public class BannerAdView extends PlaceholderAdView<AdViewListener> {
	public BannerAdView(Activity activity) {
		super(activity, "AppMedia", 0xFFC62828, Color.WHITE);
	}

	public void setAdListener(AdViewListener listener) {
		listenAndReportOnce(listener, () -> AdManager.aid);
	}

	@Override
	protected void deliver(boolean ok) {
		if (ok) {
			listener.onReceiveAdSuccess(this);
		} else {
			listener.onReceiveAdFailure(this);
		}
	}
}
