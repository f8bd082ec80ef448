/** Stand-in for the AirAD SDK: a placeholder banner; setting the listener reports to it on the main thread. */
package com.mt.airad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AirAD extends FrameLayout {
	public interface AirADListener {
		void onAdBannerClicked();

		void onAdBannerDidDismiss();

		void onAdBannerDidShow();

		void onAdBannerWillDismiss();

		void onAdBannerWillShow();

		void onAdContentDidDismiss();

		void onAdContentDidShow();

		void onAdContentLoadFinished();

		void onAdContentWillDismiss();

		void onAdContentWillShow();

		void onAdReceived();

		void onAdReceivedFailed();

		void onAirADFailed();
	}

	private static String appId;
	private static boolean testMode;
	private AirADListener listener;
	private boolean posted;

	public static void setGlobalParameter(String appId, boolean testMode) {
		AirAD.appId = appId;
		AirAD.testMode = testMode;
	}

	public AirAD(Activity activity) {
		super(activity);
		setBackgroundColor(0xFF81D4FA);
		TextView name = new TextView(activity);
		name.setText("AirAD");
		name.setTextColor(Color.BLACK);
		addView(name);
	}

	public void setAirADListener(AirADListener listener) {
		this.listener = listener;
		if (listener == null || posted) {
			return;
		}
		posted = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (this.listener == null) {
				return;
			}
			if (TextUtils.isEmpty(appId)) {
				this.listener.onAdReceivedFailed();
			} else {
				this.listener.onAdReceived();
			}
		});
	}
}
