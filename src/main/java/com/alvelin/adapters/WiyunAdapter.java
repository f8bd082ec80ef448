/*
 * Connects a third-party AdView to the layout's rotation: handle() builds the view from the ration
 * key and the layout's color extras, adds it to the layout and requests an ad. The SDK then calls
 * onAdLoaded or onAdLoadFailed on this listener. Both callbacks detach the listener first, so one
 * request produces at most one outcome. A failure rolls over to the next network; a success resets
 * the rollover, posts the view for display and schedules the next rotation. The activity field set
 * in handle() is read by both callbacks.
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
import com.wiyun.ad.AdView;

/**
 * This class is the implementation of the AlveLinAdapter for Wiyun.
 *
 */
public class WiyunAdapter extends AlveLinAdapter implements AdView.AdListener {
    private AdView adView;
    private Activity activity;

    public WiyunAdapter(AlveLinLayout alveLinLayout, Ration ration) {
        super(alveLinLayout, ration);
    }
    @Override
    public void handle() {
        AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) return;
		activity = alveLinLayout.activityReference.get();
        if (activity == null) return;

        adView = new AdView(activity);
		try {
            // An invalid key makes setResId throw, and the adapter rolls over at once without
            // adding the view.
            adView.setResId(ration.key);
        } catch (IllegalArgumentException e) {
            alveLinLayout.rollover();
            return;
        }
        adView.setListener(this);
		adView.setTestMode(ration.testmodel);
        adView.setTestAdType(2);
		Extra extra = alveLinLayout.extra;
		// Colors are built from the layout's 0–255 channel values in extra.
		int bgColor = Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue);
		int textColor = Color.rgb(extra.fgRed, extra.fgGreen, extra.fgBlue);
		
	    adView.setBackgroundColor(bgColor);
	    adView.setTextColor(textColor);
        // The view is added to the layout before the request, so it is already attached when a
        // callback posts it for display.
        alveLinLayout.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.requestAd();
    }

    @Override
    public void finish() {
        Log.d(AlveLinUtil.ALVELIN, "Wiyun Finished");
    }
    @Override
    public void click() {
        AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
        // Counts the click only; the SDK handles opening the ad.
        alveLinLayout.countClick();
    }


	public void onAdClicked() {
	}


	public void onAdLoadFailed() {
    	Log.d(AlveLinUtil.ALVELIN, "WiYun failure");
    	adView.setListener(null);
        // A finishing activity ends the flow with neither rollover nor display.
        if(activity.isFinishing()) return;
        AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) return;
		alveLinLayout.rollover();
	}


	public void onAdLoaded() {
    	Log.d(AlveLinUtil.ALVELIN, "Wiyun success");
    	adView.setListener(null);
        if(activity.isFinishing()) return;
        AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) return;

        // Rollover is reset before the view is posted and the next rotation is scheduled.
        alveLinLayout.alveLinManager.resetRollover();
        alveLinLayout.handler.post(new AlveLinLayout.ViewAdRunnable(alveLinLayout, adView, 22));
        alveLinLayout.rotateThreadedDelayed();
	}

	public void onAppDownloadFailed() {
	}

	public void onAppDownloaded() {
	}

	public void onExitButtonClicked() {
		Log.d(AlveLinUtil.ALVELIN, "WiYun onExitButtonClicked");
	}

	public void onMiniSiteClosed() {
	}
}
