/*
 * Adapts a third-party AdView to the layout's rotation. handle() skips ad types 6 and 7,
 * initialises ZhidianManager with the ration key, then adds a full-width AdView and listens on it.
 * Any exception during that setup rolls over. onReceiveAd and onFailedToReceiveAd detach the
 * listener, check the activity and layout, and then either display the view and schedule rotation
 * or roll over.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.alvelin.AlveLinLayout;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;
import com.adzhidian.sundry.AdListener;
import com.adzhidian.util.AdZhidianUtil;
import com.adzhidian.view.AdView;
import com.adzhidian.view.ZhidianManager;

public class ZhidianAdapter extends AlveLinAdapter implements AdListener {
    private AdView adView;
    private Activity activity;

    public ZhidianAdapter(AlveLinLayout alveLinLayout, Ration ration) {
        super(alveLinLayout, ration);
    }
    @Override
    public void handle() {
        AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) return;
		
		activity = alveLinLayout.activityReference.get();
		if (activity == null) return;
		try{
			// Ad types 6 and 7 are not served by this adapter and roll over
			if(alveLinLayout.getAdType()==6||alveLinLayout.getAdType()==7){
				alveLinLayout.rollover();
				return;
			}
			// The manager is initialised with the key before the AdView is created.
			ZhidianManager.init(ration.key);
			adView = new AdView(activity);
			// The height is 50 dip converted to pixels for this device; the width fills the
			// parent.
			alveLinLayout.addView(adView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, AdZhidianUtil.dip2px(activity.getApplicationContext(), 50.0F)));
			adView.setReceiveAdListener(this);
			
		}catch (Exception e) {
			alveLinLayout.rollover();
			return;
		}
        
    }

    @Override
    public void finish() {
        Log.d(AlveLinUtil.ALVELIN, "zhidian funished");

    }
    @Override
    public void click() {
        AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
        alveLinLayout.countClick();
    }

	public void onFailedToReceiveAd() {
		Log.d(AlveLinUtil.ALVELIN, "zhidian failure");
    	adView.setReceiveAdListener(null);
        // activity was stored by handle(); a finishing activity stops here.
        if(activity.isFinishing()) return;
        AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) return;
		alveLinLayout.rollover();
	}

	public void onReceiveAd() {
		Log.d(AlveLinUtil.ALVELIN, "zhidian success");
    	adView.setReceiveAdListener(null);
        if(activity.isFinishing()) return;
        AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) return;

        // Reset comes first, then the posted display, then the delayed rotation.
        alveLinLayout.alveLinManager.resetRollover();
        alveLinLayout.handler.post(new AlveLinLayout.ViewAdRunnable(alveLinLayout, adView, 47));
        alveLinLayout.rotateThreadedDelayed();	
	}

}
