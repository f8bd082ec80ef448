/*
 * Loads a Google AdMob banner. handle builds a BANNER-size AdView with ration.key as the unit id.
 * It loads a request carrying test mode plus gender, birthday and keywords from AlveLinTargeting.
 * Both SDK result callbacks detach the listener, so each view reports only once. Success removes
 * the view from the layout, resets rollover, posts ViewAdRunnable and schedules the next rotation;
 * failure rolls over to another network. The callbacks read the activity stored by handle.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.util.Log;

import com.alvelin.AlveLinLayout;
import com.alvelin.AlveLinTargeting;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Google AdMob 广告
 */
public class GoogleAdMobAdsAdapter extends AlveLinAdapter implements AdListener {
	 private AdView adView;
	 private Activity activity;

	public GoogleAdMobAdsAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		super(alveLinLayout, ration);
	}

	@Override
	public void handle() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) return;
		activity = alveLinLayout.activityReference.get();
		if (activity == null) return;
		
		try {
			adView = new AdView(activity, AdSize.BANNER, ration.key);
		} catch (Exception e) {
			Log.e(AlveLinUtil.ALVELIN, e.toString());
			alveLinLayout.rollover();
			return;
		} 
		
		adView.setAdListener(this);
		adView.loadAd(requestForAlveLinLayout(alveLinLayout));
	}
    
	/**
	 * Maps the targeting gender onto the SDK's enum. UNKNOWN and any other value give null, so no
	 * gender is sent.
	 */
	protected AdRequest.Gender genderForAlveLinTargeting() {
        AdRequest.Gender gender;
        switch (AlveLinTargeting.getGender()) {
            case MALE:
                gender = AdRequest.Gender.MALE;
                break;
            case FEMALE:
                gender = AdRequest.Gender.FEMALE;
                break;
            case UNKNOWN:
            default:
                gender = null;
                break;
        }
        return gender;
    }

    /**
     * Formats the birth date as eight digits, year then month then day, or returns null when no
     * birth date is set.
     */
    protected String birthdayForAlveLinTargeting() {
        String birthday = null;
        Calendar cal = AlveLinTargeting.getBirthDate();
        if (cal != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            birthday = sdf.format(cal.getTime());
        }
        return birthday;
    }

    protected void log(String message) {
        Log.d(AlveLinUtil.ALVELIN, "GoogleAdapter "+message);
    }

	/**
	 * Builds an AdRequest object with values from AlveLinTargeting.
	 *
	 * @param alveLinLayout
     *		  the layout the request is built for
	 */
    protected AdRequest requestForAlveLinLayout(AlveLinLayout alveLinLayout) {
        AdRequest result = new AdRequest();
        // ration.testmodel switches the request into test mode.
        result.setTesting(ration.testmodel);
        result.setGender(genderForAlveLinTargeting());
        result.setBirthday(birthdayForAlveLinTargeting());
        result.setKeywords(AlveLinTargeting.getKeywordSet());
        return result;
    }
	
	@Override
	public void finish() {
		Log.d(AlveLinUtil.ALVELIN, "AdMob Finished");
	}
	
	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		Log.d(AlveLinUtil.ALVELIN, "GoogleAdMob failure , code is" + errorCode);
		// Detaching the listener stops later callbacks from this view reaching the adapter.
		AdView adView = (AdView) ad;
		adView.setAdListener(null);

		// A finishing activity gets no rollover.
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
	public void onLeaveApplication(Ad ad) {
	}
	
	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
		Log.d(AlveLinUtil.ALVELIN, "GoogleAdMob success");
		AdView adView = (AdView) ad;
		adView.setAdListener(null);

		if (activity.isFinishing()) {
			return;
		}
		
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) {
			return;
		}
		
		if (!(ad instanceof AdView)) {
			log("invalid AdView");
			return;
		}

		// The view is detached from the layout, if present, before ViewAdRunnable is posted with
		// it.
		alveLinLayout.removeView(adView);
        alveLinLayout.alveLinManager.resetRollover();
		alveLinLayout.handler.post(new AlveLinLayout.ViewAdRunnable(alveLinLayout, adView, 1));
		alveLinLayout.rotateThreadedDelayed();
	}

	@Override
	public void click() {
		// Clicks are only counted; the SDK view handles opening the ad.
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		alveLinLayout.countClick();
	}
}
