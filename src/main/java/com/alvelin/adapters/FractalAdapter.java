/*
 * Shows a banner from the com.fractalist SDK. handle configures an ADView with the ration key, the
 * layout's background colour and this adapter as status and close listener. It then requests one
 * ad and adds the view to the layout. The SDK reports back through onReceiveAd or onFail: success
 * resets rollover, posts ViewAdRunnable and schedules the next rotation, while failure rolls over
 * to another network. Both callbacks read the activity that handle stores, so handle must run
 * first; the other callbacks only log, and click only counts.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvelin.AlveLinLayout;
import com.alvelin.obj.Extra;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;
import com.fractalist.android.ads.ADView;
import com.fractalist.android.ads.AdStatusListener;
import com.fractalist.android.ads.FullScreenAdCloseListener;

/**
 * 分形广告
 */
public class FractalAdapter extends AlveLinAdapter implements AdStatusListener, FullScreenAdCloseListener{

	private ADView adView;
	private Activity activity;

	public FractalAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		super(alveLinLayout, ration);
	}

	@Override
	public void handle() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) return;
		activity = alveLinLayout.activityReference.get();
		if (activity == null) return;
		
		// Logs the SDK's state messages
		Handler hand = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {  
				case 0:
					Log.v("Stoped","Stoped");
					break;
				case 1:
					Log.v("Started","Started");
					break;
				case 10:
					Log.v("Stoped","加载广告完成，并设置显示窗口成功");
					break;
				case 11:
					Log.v("Stoped","获取广告信息失败");
					break;
				case 12:
					Log.v("Stoped","获取广告信息失败");
					break;
				case 13:
					Log.v("Stoped","获取广告显示图片（视频）数据失败");
					break;
				case 14:
					Log.v("Stoped","获取广告时，发生网络连接错误");
					break;
				}
			}
		};

		Extra extra = alveLinLayout.extra;
		int bgColor = Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue);
		try {
			// Called on the class rather than on the view being built.
			ADView.setPublishId(ration.key);
			adView = new ADView(activity);
			adView.setStateHander(hand);
			adView.setFreshInterval(10000);
			adView.setShowCloseButton(true);
			adView.setFadeImage(true); 
			adView.setBackgroundColor(bgColor);
			adView.setAdStatusListener(this);
			adView.setFullScreenAdCloseListener(this);
			adView.getAdOnce();
		} catch (Exception e) {
			alveLinLayout.rollover();
			return;
		}
		// The view is added before an ad arrives; onReceiveAd later posts ViewAdRunnable with this
		// same view.
		alveLinLayout.addView(adView);
	}

	@Override
	public void finish() {
		Log.d(AlveLinUtil.ALVELIN, "Fractal finish");
	}
	@Override
	public void fullScreenAdClose(boolean arg0) {
		Log.d(AlveLinUtil.ALVELIN, "Fractal fullScreenAdClose");

	}
	@Override
	public void onClick() {
		Log.d(AlveLinUtil.ALVELIN, "Fractal onClick");

	}
	@Override
	public void onFail() {
		Log.d(AlveLinUtil.ALVELIN, "Fractal failure");
		
		// No rollover once the activity is finishing, so a closing screen does not start another
		// network.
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
	public void onReceiveAd() {
		Log.d(AlveLinUtil.ALVELIN, "Fractal success");
		if (activity.isFinishing()) {
			return;
		}
		
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) return;
		
        alveLinLayout.alveLinManager.resetRollover();
		alveLinLayout.handler.post(new AlveLinLayout.ViewAdRunnable(alveLinLayout, adView, 50));
		alveLinLayout.rotateThreadedDelayed();
	}
	@Override
	public void onRefreshAd() {
		Log.d(AlveLinUtil.ALVELIN, "Fractal onRefreshAd");

	}
	@Override
	public void click() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		alveLinLayout.countClick();
	}
}
