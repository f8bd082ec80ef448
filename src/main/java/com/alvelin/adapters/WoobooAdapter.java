/*
 * Adapts a third-party WoobooAdView to the layout's rotation. handle() builds the view from the
 * ration key, the layout's colors and the test flag, registers this class as listener and adds the
 * view to the layout. The SDK then calls onReceiveAd or onFailedToReceiveAd, and each detaches the
 * listener before acting. Failure rolls over; success resets the rollover, posts the view for
 * display and schedules the next rotation.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;

import com.alvelin.AlveLinLayout;
import com.alvelin.obj.Extra;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;
import com.wooboo.adlib_android.AdListener;
import com.wooboo.adlib_android.WoobooAdView;

public class WoobooAdapter extends AlveLinAdapter implements AdListener {
    private WoobooAdView adView;
    private Activity activity;
    public WoobooAdapter(AlveLinLayout alveLinLayout, Ration ration) {
        super(alveLinLayout, ration);
    }
    @Override
    public void handle() {
        AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) return;
		activity = alveLinLayout.activityReference.get();
		if (activity == null) return;
		Extra extra = alveLinLayout.extra;
		int bgColor = Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue);
		int textColor = Color.rgb(extra.fgRed, extra.fgGreen, extra.fgBlue);
		try {
            // Bad constructor arguments throw IllegalArgumentException, which rolls over without
            // adding any view.
            adView = new WoobooAdView(activity, ration.key, bgColor, textColor, ration.testmodel, 600, null);
        } catch (IllegalArgumentException e) {
            alveLinLayout.rollover();
            return;
        }

        // No explicit request call follows; the listener is set before the view is added to the
        // layout.
        adView.setAdListener(this);
        alveLinLayout.addView(adView);
    }

    @Override
    public void finish() {
    	Log.d(AlveLinUtil.ALVELIN, "Wooboo Finished");
    }
    @Override
    public void click() {
        AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
        alveLinLayout.countClick();
    }

	public void onFailedToReceiveAd(Object ad) {
    	Log.d(AlveLinUtil.ALVELIN, "WooBoo failure");
    	adView.setAdListener(null);
        // activity comes from handle(); if it is finishing, nothing more happens.
        if(activity.isFinishing()) return;
        AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) return;
		alveLinLayout.rollover();
		
	}

	public void onPlayFinish() {
	}

	public void onReceiveAd(Object ad) {
    	Log.d(AlveLinUtil.ALVELIN, "WooBoo success");
    	adView.setAdListener(null);
        if(activity.isFinishing()) return;
        AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) return;

        // Reset comes first, then the posted display, then the delayed rotation.
        alveLinLayout.alveLinManager.resetRollover();
        alveLinLayout.handler.post(new AlveLinLayout.ViewAdRunnable(alveLinLayout, adView, 23));
        alveLinLayout.rotateThreadedDelayed(); 
	}

}
