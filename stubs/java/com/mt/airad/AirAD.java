/** Stand-in for the AirAD SDK: a placeholder banner; setting the listener reports to it on the main thread. */
package com.mt.airad;

import android.app.Activity;
import android.graphics.Color;

import com.alvelin.stub.PlaceholderAdView;

public class AirAD extends PlaceholderAdView<AirAD.AirADListener> {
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

	public static void setGlobalParameter(String appId, boolean testMode) {
		AirAD.appId = appId;
		AirAD.testMode = testMode;
	}

	public AirAD(Activity activity) {
		super(activity, "AirAD", 0xFF81D4FA, Color.BLACK);
	}

	/**
	 * No ad is requested here: the single report succeeds only if appId is non-empty when it runs.
	 */
	public void setAirADListener(AirADListener listener) {
		listenAndReportOnce(listener, () -> appId);
	}

	@Override
	protected void deliver(boolean ok) {
		if (ok) {
			listener.onAdReceived();
		} else {
			listener.onAdReceivedFailed();
		}
	}
}
