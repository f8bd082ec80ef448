/** Stand-in for the Wiyun ad SDK: a placeholder banner; requestAd reports to the listener on the main thread. */
package com.wiyun.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	public interface AdListener {
		void onAdClicked();

		void onAdLoadFailed();

		void onAdLoaded();

		void onAppDownloadFailed();

		void onAppDownloaded();

		void onExitButtonClicked();

		void onMiniSiteClosed();
	}

	private final TextView name;
	private String resId;
	private AdListener listener;
	private boolean testMode;
	private int testAdType;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xFF00897B);
		name = new TextView(context);
		name.setText("Wiyun");
		name.setTextColor(Color.WHITE);
		addView(name);
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	public void setTestAdType(int testAdType) {
		this.testAdType = testAdType;
	}

	public void setTextColor(int color) {
		name.setTextColor(color);
	}

	public void requestAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) {
				return;
			}
			if (TextUtils.isEmpty(resId)) {
				listener.onAdLoadFailed();
			} else {
				listener.onAdLoaded();
			}
		});
	}
}
