/** Stand-in for the Adwo ad SDK: loads full-screen ads; loadAd reports to the listener on the main thread. */
package com.adwo.adsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class FSAdUtil {
	private static final FSAdUtil INSTANCE = new FSAdUtil();
	private SplashAdListener listener;

	public static FSAdUtil getInstance() {
		return INSTANCE;
	}

	public void setSplashAdListener(SplashAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(Activity activity, String key, boolean testMode) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) {
				return;
			}
			if (TextUtils.isEmpty(key)) {
				listener.onFailedToReceiveAd(new ErrorCode("empty key"));
			} else {
				listener.onReceiveAd(new FSAd(key));
			}
		});
	}
}
