/** Stand-in for the Youmi ad SDK: a placeholder banner; setting the listener reports to it on the main thread. */
package net.youmi.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	private AdViewListener listener;
	private boolean posted;

	public AdView(Activity activity, int bgColor, int textColor, int alpha) {
		super(activity);
		setBackgroundColor(0xFF7B1FA2);
		TextView name = new TextView(activity);
		name.setText("Youmi");
		name.setTextColor(Color.WHITE);
		addView(name);
	}

	public void setAdViewListener(AdViewListener listener) {
		this.listener = listener;
		if (listener == null || posted) {
			return;
		}
		posted = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (this.listener == null) {
				return;
			}
			if (TextUtils.isEmpty(AdManager.appId)) {
				this.listener.onConnectFailed(this);
			} else {
				this.listener.onAdViewSwitchedAd(this);
			}
		});
	}
}
