/*
 * Serves Adwo ads for the layout. handle() either loads a full-screen ad through FSAdUtil for ad
 * type 6, or builds an AdwoAdView banner tinted with the config's background colour, adds it to
 * the layout and registers itself as its listener. The SDK then calls back: banner success resets
 * rollover, posts the view with type 33 and schedules the next rotation, while failures roll over
 * to the next ration. A loaded full-screen ad is launched in AdwoSplashAdActivity. The activity
 * field that handle() sets is read by every callback, so handle() must run first.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.alvelin.AlveLinLayout;
import com.alvelin.obj.Extra;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;
import com.adwo.adsdk.AdListener;
import com.adwo.adsdk.AdwoAdView;
import com.adwo.adsdk.AdwoSplashAdActivity;
import com.adwo.adsdk.ErrorCode;
import com.adwo.adsdk.FSAd;
import com.adwo.adsdk.FSAdUtil;
import com.adwo.adsdk.SplashAdListener;

public class AdwoAdapter extends AlveLinAdapter implements AdListener, SplashAdListener {
	/**
	 * Set in handle() and read by every callback; it stays null if handle() returned before
	 * reaching it.
	 */
	private Activity activity;
	private AdwoAdView adView;
	private FSAdUtil adUtil;
	/**
	 * Request code passed to startActivityForResult, so a result handler has to compare against
	 * 10.
	 */
	static final int SPLASH_AD_REQUEST = 10;

	public AdwoAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		super(alveLinLayout, ration);
	}

	@Override
	public void handle() {
		// The layout is held weakly; if it has been collected there is nothing to show, so this
		// returns without rolling over.
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) {
			return;
		}
		activity = alveLinLayout.activityReference.get();
		if (activity == null) {
			return;
		}
		try {
		
			// Type 6 loads through the FSAdUtil singleton and adds no view. Type 7 is not served
			// here and rolls over.
			if (alveLinLayout.getAdType() == 6) {
				adUtil = FSAdUtil.getInstance();
				adUtil.setSplashAdListener(this);		
				adUtil.loadAd(activity, ration.key, true);
			}else if(alveLinLayout.getAdType() == 7){
				//  广告类型错误.
				alveLinLayout.rollover();
			}
			else {
				// The colour comes from the layout's config.
				Extra extra = alveLinLayout.extra;
				int bgColor = Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue);
				adView = new AdwoAdView(activity, ration.key, ration.testmodel ,0); 
				adView.setBackgroundColor(bgColor);
				adView.setListener(this);
				
				// The view is added before any ad arrives; the listener callbacks below decide
				// whether it is shown or replaced by rollover.
				alveLinLayout.addView(adView);
			}
			
		} catch (Exception e) {
			// Any exception while building the view skips to the next ration instead of
			// propagating out of AlveLinAdapter.handle.
			alveLinLayout.rollover();
		}
	}

	public void onFailedToReceiveAd(AdwoAdView adView) {
		Log.d(AlveLinUtil.ALVELIN, "AdWo failure");	
		// The listener is detached first, so this happens even when the activity is finishing.
		adView.setListener(null);		
		if (activity.isFinishing()) {
			return;
		}
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) {
			return;
		}
		alveLinLayout.rollover();
	}

	public void onFailedToReceiveRefreshedAd(AdwoAdView adView) {
		Log.d(AlveLinUtil.ALVELIN, "AdWo onFailedToReceiveRefreshedAd");
		adView.setListener(null);
		if (activity.isFinishing()) {
			return;
		}
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) {
			return;
		}
		// A failed refresh is handled like a success: the rollover state is reset and the existing
		// view is posted again.
		alveLinLayout.alveLinManager.resetRollover();
		alveLinLayout.handler.post(new AlveLinLayout.ViewAdRunnable(alveLinLayout, adView,
				33));
		alveLinLayout.rotateThreadedDelayed();
	}

	public void onReceiveAd(AdwoAdView adView) {
		Log.d(AlveLinUtil.ALVELIN, "AdWo onReceiveAd");
		adView.setListener(null);		
		if (activity.isFinishing()) {
			return;
		}
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) {
			return;
		}
		alveLinLayout.alveLinManager.resetRollover();
		alveLinLayout.handler.post(new AlveLinLayout.ViewAdRunnable(alveLinLayout, adView,
				33));
		alveLinLayout.rotateThreadedDelayed();
	}
	
	public void onReceiveAd(FSAd fsAd) {
		// A null ad is ignored and does not trigger a rollover.
		if (fsAd != null) {
			Intent splashAdsIntent = new Intent(activity, AdwoSplashAdActivity.class);
			splashAdsIntent.putExtra("FSAd", fsAd);
			activity.startActivityForResult(splashAdsIntent, SPLASH_AD_REQUEST);
		}
	}

	public void onFailedToReceiveAd(ErrorCode code) {
		Log.d(AlveLinUtil.ALVELIN, "AdWo failure, code is " + code.getErrorString());
		// adUtil is assigned only on the type 6 path of handle(), which this full-screen callback
		// depends on.
		adUtil.setSplashAdListener(null);
		if (activity.isFinishing()) {
			return;
		}
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) {
			return;
		}
		alveLinLayout.rollover();
	}

	public void onFailedToReceiveAd(AdwoAdView adView, ErrorCode code) {
		Log.d(AlveLinUtil.ALVELIN, "AdWo failure, code is " + code.getErrorString());	
		adView.setListener(null);			
		if (activity.isFinishing()) {
			return;
		}
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) {
			return;
		}
		alveLinLayout.rollover();
	}
	
	@Override
	public void click() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		alveLinLayout.countClick();
	}
	
	@Override
	public void finish() {
		Log.d(AlveLinUtil.ALVELIN, "AdWo finish");
	}
}
