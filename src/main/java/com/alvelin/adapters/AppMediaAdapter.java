/*
 * Serves AppMedia banners. handle() sets the app id from the ration key and, for ad type 1 only,
 * adds a full-width, content-height BannerAdView to the layout and listens to it. On success the
 * listener resets rollover, posts the banner with type 36 and schedules rotation; on failure it
 * rolls over. Both callbacks read the activity field that handle() sets.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import cn.appmedia.ad.AdManager;
import cn.appmedia.ad.AdViewListener;
import cn.appmedia.ad.BannerAdView;

import com.alvelin.AlveLinLayout;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;

import org.json.JSONException;

public class AppMediaAdapter extends AlveLinAdapter implements AdViewListener {
	
	private Activity activity;
	private BannerAdView bannerAdView;

	public AppMediaAdapter(AlveLinLayout alveLinLayout, Ration ration) throws JSONException {
		super(alveLinLayout, ration);
	}

	@Override
	public void handle() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if(alveLinLayout == null) return;
		this.activity = alveLinLayout.activityReference.get();
		if (activity == null) return;
		
		try {
			AdManager.setAid(ration.key);
			if(alveLinLayout.getAdType() == 1){
				bannerAdView = new BannerAdView(activity);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// The listener is attached after the view is added to the layout.
				alveLinLayout.addView(bannerAdView, layoutParams);
				bannerAdView.setAdListener(this);
			}else if(alveLinLayout.getAdType() == 2){}
		}catch (Exception e) {
			// Any exception while setting up moves on to the next ration.
			alveLinLayout.rollover();
		}
	}

	@Override
	public void finish() {
		Log.d(AlveLinUtil.ALVELIN, "AppMedia finished");
	}

	@Override
	public void click() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		alveLinLayout.countClick();
	}

	public void onReceiveAdFailure(BannerAdView bannerAdView) {
		Log.d(AlveLinUtil.ALVELIN, "AppMedia failed");
		// This parameter shadows the field; the listener is removed from the view that reported
		// the failure.
		bannerAdView.setAdListener(null);
		if (activity.isFinishing()) {
			return;
		}
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) {
			return;
		}
		alveLinLayout.rollover();
	}

	public void onReceiveAdSuccess(BannerAdView bannerAdView) {
		Log.d(AlveLinUtil.ALVELIN, "AppMedia success");
		bannerAdView.setAdListener(null);
		if (activity.isFinishing()) {
			return;
		}
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) {
			return;
		}
		alveLinLayout.alveLinManager.resetRollover();
		alveLinLayout.handler.post(new AlveLinLayout.ViewAdRunnable(alveLinLayout, bannerAdView,
				36));
		alveLinLayout.rotateThreadedDelayed();
	}
}
