/*
 * Shows a banner from an ad SDK's AdView, coloured from the layout's Extra settings. handle()
 * builds the view with the background and foreground colours and the ration key as publish id, and
 * rolls over if that throws. It then registers this adapter as listener, requests an ad and adds
 * the view. The SDK answers through onReceiveAd or onFailedToReceiveAd, which detach the listener
 * and either post the view for display with rotation, or roll over.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;

import com.alvelin.AlveLinLayout;
import com.alvelin.obj.Extra;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;
import com.winad.android.ads.ADListener;
import com.winad.android.ads.AdView;

public class WinAdAdapter extends AlveLinAdapter implements ADListener {

	private AdView adView;
	private Activity activity;

	public WinAdAdapter(AlveLinLayout alveLinLayout, Ration ration) {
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
		Extra extra = alveLinLayout.extra;
		// Color.rgb packs the three channels with full alpha; for example 255, 0, 0 gives opaque
		// red.
		int bgColor = Color.rgb(extra.bgRed, extra.bgGreen,
				extra.bgBlue);
		int fgColor = Color.rgb(extra.fgRed, extra.fgGreen,
				extra.fgBlue);
		try {
			adView = new AdView(activity, null, 0xff, bgColor, fgColor, 600,
					fgColor, true);
			adView.setBackgroundColor(bgColor);
			adView.setPublishId(ration.key);
		} catch (Exception e) {
			alveLinLayout.rollover();
			return;
		}
		// The listener is registered before the ad is requested, so no result can arrive while no
		// listener is set.
		adView.setListener(this);
		adView.requestFreshAd();
		adView.setTestMode(ration.testmodel);
		alveLinLayout.addView(adView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onFailedToReceiveAd(AdView view) {
		Log.d(AlveLinUtil.ALVELIN, "WinAd failed");
		view.setListener(null);
		// Nothing is shown, rotated or rolled over once the activity is finishing.
		if (!activity.isFinishing()) {
			AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
			if (alveLinLayout != null) {
				alveLinLayout.rollover();
			}
		}
	}

	@Override
	public void onReceiveAd(AdView view) {
		Log.d(AlveLinUtil.ALVELIN, "WinAd success");
		view.setListener(null);
		if (!activity.isFinishing()) {
			AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
			if (alveLinLayout != null) {
				alveLinLayout.alveLinManager.resetRollover();
				alveLinLayout.handler.post(new AlveLinLayout.ViewAdRunnable(
						alveLinLayout, view, 37));
				alveLinLayout.rotateThreadedDelayed();
			}
		}
	}

	@Override
	public void finish() {
		Log.d(AlveLinUtil.ALVELIN, "WinAd finished");
	}

	@Override
	public void click() {
		// Counts the click only in the layout; no report is sent to the network from here.
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		alveLinLayout.countClick();
	}
}
