/** Stand-in for the AppMedia ad SDK: a placeholder banner; setting the listener reports to it on the main thread. */
package cn.appmedia.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerAdView extends FrameLayout {
	private AdViewListener listener;
	private boolean posted;

	public BannerAdView(Activity activity) {
		super(activity);
		setBackgroundColor(0xFFC62828);
		TextView name = new TextView(activity);
		name.setText("AppMedia");
		name.setTextColor(Color.WHITE);
		addView(name);
	}

	public void setAdListener(AdViewListener listener) {
		this.listener = listener;
		if (listener == null || posted) {
			return;
		}
		posted = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (this.listener == null) {
				return;
			}
			if (TextUtils.isEmpty(AdManager.aid)) {
				this.listener.onReceiveAdFailure(this);
			} else {
				this.listener.onReceiveAdSuccess(this);
			}
		});
	}
}
