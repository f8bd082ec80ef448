/*
 * Shows a banner from an ad SDK's ADView inside the layout and passes the result back to the
 * layout. The constructor reads AppID and PublisherID from the ration key as JSON. handle() builds
 * and initialises the view with the layout's cycle time and test flag, registers this adapter as
 * the SDK callback and adds the view. The SDK then calls didReceiveAd or didFailReceiveAd, which
 * unregister the callback and either post the view for display and schedule rotation, or roll
 * over.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.alvelin.AlveLinLayout;
import com.alvelin.obj.Extra;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;
import com.wqmobile.sdk.widget.ADView;
import com.wqmobile.sdk.widget.WQCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiQianAdapter extends AlveLinAdapter implements WQCallback {

	private ADView adView;
	private String appID = null;
	private String publisherID = null;
	private Activity activity;

	public WeiQianAdapter(AlveLinLayout alveLinLayout, Ration ration)
			throws JSONException {
		super(alveLinLayout, ration);
		// Throws JSONException unless the key is a JSON object with both fields, so a bad key
		// fails construction before handle() is ever called.
		JSONObject key = new JSONObject(this.ration.key);
		appID = key.getString("AppID");
		publisherID = key.getString("PublisherID");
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
		final Extra extra = alveLinLayout.extra;
		try {
			if (alveLinLayout.getAdType() == 1) {
				adView = new ADView(activity);
				adView.Init(appID, publisherID, extra.cycleTime,
						ration.testmodel);
			} else {
				alveLinLayout.getAdType();
			}
			adView.setAdReceiveCallBack(this);
			alveLinLayout.addView(adView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		} catch (Exception e) {
			alveLinLayout.rollover();
			return;
		}
	}

	@Override
	public void click() {
		Log.d(AlveLinUtil.ALVELIN, "WeiQian click");
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		alveLinLayout.countClick();
	}

	@Override
	public void finish() {
		Log.d(AlveLinUtil.ALVELIN, "WeiQian finish");
	}

	public void didReceiveAd() {
		Log.d(AlveLinUtil.ALVELIN, "WeiQian success");
		adView.setAdReceiveCallBack(null);
		// Nothing is shown, rotated or rolled over once the activity is finishing.
		if (!activity.isFinishing()) {
			AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
			if (alveLinLayout != null) {
				alveLinLayout.alveLinManager.resetRollover();
				alveLinLayout.handler
						.post(new AlveLinLayout.ViewAdRunnable(alveLinLayout,
								adView, 56));
				alveLinLayout.rotateThreadedDelayed();
			}
		}
	}

	public void didFailReceiveAd() {
		Log.d(AlveLinUtil.ALVELIN, "WeiQian failure");
		adView.setAdReceiveCallBack(null);
		if (!activity.isFinishing()) {
			AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
			if (alveLinLayout != null) {
				alveLinLayout.rollover();
			}
		}
	}

}
