/*
 * Adapts a third-party AdView whose credentials arrive as JSON in the ration key. The constructor
 * extracts AppID and AppSecret, so a key without both fields makes construction throw
 * JSONException. handle() initialises AdManager with those credentials and a clamped refresh
 * interval, then adds a colored AdView that reports through this listener. The callbacks receive
 * the view itself, detach the listener, and then either roll over or reset the rollover, post the
 * view for display and schedule the next rotation.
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

import net.youmi.android.AdManager;
import net.youmi.android.AdView;
import net.youmi.android.AdViewListener;

import org.json.JSONException;
import org.json.JSONObject;

public class YoumiAdapter extends AlveLinAdapter implements AdViewListener{
	private AdView adView;
	private Activity activity;
	private String appID = null;
	private String appSecret = null;

	public YoumiAdapter(AlveLinLayout alveLinLayout, Ration ration) throws JSONException {
		super(alveLinLayout, ration);
		// ration.key must be a JSON object string here, not a plain key.
		JSONObject jsonObject=new JSONObject(this.ration.key);
		appID=jsonObject.getString("AppID");
		appSecret=jsonObject.getString("AppSecret");
	}

	@Override
	public void handle() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) return;
		activity = alveLinLayout.activityReference.get();
		if (activity == null) return;
		
		
		// Example: a cycleTime of 15 becomes 30, 300 becomes 200, and 60 is passed through
		// unchanged.
		int refreshInterval = alveLinLayout.extra.cycleTime;
		// Keep the refresh interval between 30 and 200
		if (refreshInterval<30) {
			refreshInterval=30;
		}else if (refreshInterval>200) {
			refreshInterval=200;
		}
		try {
			// Initialisation must happen before the AdView is created below; bad arguments roll
			// over without adding a view.
			AdManager.init(activity, appID, appSecret, refreshInterval, ration.testmodel);
		} catch (IllegalArgumentException e) {
			alveLinLayout.rollover();
			return;
		}
		Extra extra = alveLinLayout.extra;
		int bgColor = Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue);
		int textColor = Color.rgb(extra.fgRed, extra.fgGreen, extra.fgBlue);
		adView = new AdView(activity, bgColor, textColor, 0xFF);
		adView.setAdViewListener(this);
		alveLinLayout.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void finish() {
		Log.d(AlveLinUtil.ALVELIN, "Youmi Finished");
	}

	@Override
	public void click() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		alveLinLayout.countClick();
	}

	public void onAdViewSwitchedAd(AdView view) {
		Log.d(AlveLinUtil.ALVELIN, "youMi success");
		// Detaching the listener on the passed view makes this the only outcome handled for it.
		view.setAdViewListener(null);
		if (activity.isFinishing())	return;
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) return;

		alveLinLayout.alveLinManager.resetRollover();
        alveLinLayout.handler.post(new AlveLinLayout.ViewAdRunnable(alveLinLayout, view, 24));
        alveLinLayout.rotateThreadedDelayed();
		
	}

	public void onConnectFailed(AdView view) {
		Log.d(AlveLinUtil.ALVELIN, "youMi failure");
		view.setAdViewListener(null);
		// A finishing activity ends the flow without a rollover.
		if (activity.isFinishing()) return;
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) return;
			
		alveLinLayout.rollover();
		
	}

}
