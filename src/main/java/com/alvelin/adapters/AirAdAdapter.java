/*
 * Serves AirAD banners. handle() sets the SDK's global key and test flag, then, for ad types other
 * than 6 and 7, creates a hidden AirAD view, registers itself as listener and adds it to the
 * layout. The view becomes visible when the SDK reports that the banner will show or that an ad
 * was received. onAdReceived then resets rollover, posts the view with type 32 and schedules
 * rotation, while onAdReceivedFailed rolls over.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.alvelin.AlveLinLayout;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;
import com.mt.airad.AirAD;

public class AirAdAdapter extends AlveLinAdapter implements AirAD.AirADListener {

	private Activity activity;
	private AirAD adView;

	public AirAdAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		super(alveLinLayout, ration);
	}

	@Override
	public void handle() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) {
			return;
		}
		activity = alveLinLayout.activityReference.get();
		if (activity == null) {
			return;
		}
		try {
			// This runs before the type check, so it applies to every ad type, including 6 and 7,
			// which create no view.
			AirAD.setGlobalParameter(ration.key, ration.testmodel);
			if (alveLinLayout.getAdType() == 6) {
			} else if (alveLinLayout.getAdType() == 7) {
				// 广告类型错误
			} else {
				adView = new AirAD(activity);
				// Kept hidden until a callback makes it visible, so an empty view is not
				// displayed.
				adView.setVisibility(View.GONE);
				adView.setAirADListener(this);
				alveLinLayout.addView(adView);
			}

		} catch (Exception e) {
			alveLinLayout.rollover();
		}
	}

	public void onAdBannerClicked() {
		Log.d(AlveLinUtil.ALVELIN, "AirAD onClick");
	}

	public void onAdBannerDidDismiss() {
	}

	public void onAdBannerDidShow() {
	}

	public void onAdBannerWillDismiss() {
	}

	public void onAdBannerWillShow() {
		adView.setVisibility(View.VISIBLE);
	}

	public void onAdContentDidDismiss() {
	}

	public void onAdContentDidShow() {
	}

	public void onAdContentLoadFinished() {
	}

	public void onAdContentWillDismiss() {
	}

	public void onAdContentWillShow() {
	}

	public void onAdReceived() {
		Log.d(AlveLinUtil.ALVELIN, "AirAD success");
		adView.setVisibility(View.VISIBLE);
		// The listener is detached after the view is made visible, before the activity and layout
		// checks.
		adView.setAirADListener(null);
		if (activity.isFinishing()) {
			return;
		}
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) {
			return;
		}
		alveLinLayout.alveLinManager.resetRollover();
		alveLinLayout.handler.post(new AlveLinLayout.ViewAdRunnable(alveLinLayout, adView,
				32));
		alveLinLayout.rotateThreadedDelayed();
	}

	public void onAdReceivedFailed() {
		Log.d(AlveLinUtil.ALVELIN, "AirAD failed");
		adView.setAirADListener(null);
		if (activity.isFinishing()) {
			return;
		}
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) {
			return;
		}
		alveLinLayout.rollover();
	}

	public void onAirADFailed() {
	}

	@Override
	public void finish() {
		Log.d(AlveLinUtil.ALVELIN, "AirAD finish");
	}

	@Override
	public void click() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		alveLinLayout.countClick();
	}
	
}
