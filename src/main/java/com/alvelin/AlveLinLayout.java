/*
 * Hosts a rotating ad banner or full-screen ad inside a RelativeLayout and drives the whole cycle.
 * On construction it schedules an init task on a single worker thread. That task creates the
 * AlveLinManager, settles a country code, loads the configuration into extra and starts rotation.
 * Each rotation picks a Ration on the worker, posts handleAd to the UI handler, and the adapter
 * hands back a view that pushSubView installs. Request, impression, click and failure pings then
 * go out on the worker and are backed up locally when they fail. The rotation pauses while the
 * view has no window and restarts when it becomes visible or focused again.
 */
package com.alvelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alvelin.adapters.AlveLinAdapter;
import com.alvelin.adapters.BaiduJsonAdapter;
import com.alvelin.anim.AdAnimation;
import com.alvelin.obj.Extra;
import com.alvelin.obj.Ration;
import com.alvelin.obj.Update;
import com.alvelin.util.AlveLinUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class AlveLinLayout extends RelativeLayout {

	/**
	 * Bound to the looper of the thread that builds the layout; handleAd and the adapters' view
	 * runnables are posted here so that views are touched on that thread.
	 */
	public final Handler handler = new Handler();
	/**
	 * One worker thread: init, rotation, update checks, geocoding and every ping run one after
	 * another, so a ping waiting on its 30 s timeouts delays the next rotation.
	 */
	public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

	/**
	 * True while an init or rotation is pending; rotateAd and InitRunnable clear it when they stop
	 * for lack of a window, and the visibility callbacks use it so that only one loop is
	 * restarted.
	 */
	private boolean isScheduled;
	/**
	 * Set true by init and by the visible or focused callbacks, and false otherwise; rotateAd and
	 * InitRunnable check it before doing work.
	 */
	private boolean hasWindow;
	private boolean expressMode;
	private String keyAlveLin;
	private int ad_type;
	private AlveLinLayout alveLinLayout;
	private Animation adAnimation;
	private Drawable adCloseBtnBg;
	private double density;
	public AlveLinManager alveLinManager;
	public WeakReference<Activity> activityReference;
	public WeakReference<RelativeLayout> superViewReference;
	public Update update;
	public Ration activeRation;
	public Ration nextRation;
	public Extra extra;
	/**
	 * Static, so every layout shares the activity of the most recently initialised one;
	 * insertData, dialogs and toasts use it.
	 */
	static Context context;
	/**
	 * Shared by all layouts and put into every ping URL; it is set by InitRunnable and may be
	 * overwritten by the geocoding task.
	 */
	private static String countryCode;
	/**
	 * Set once when the device id is null or all zeros and never cleared, so later inits also take
	 * the locale path.
	 */
	private static boolean isEmulator = false;
	private String startDownload;
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, the minimum gap between update dialogs.
	 */
	private static int UPDATE_DIALOG_TIME = 24 * 60 * 60 * 1000;
	private int maxWidth;
	private int maxHeight;
	/**
	 * Network type of the last view handed over through ViewAdRunnable; rotateThreadedDelayed
	 * reads it to shorten the delay.
	 */
	private int totalAdType;
	/**
	 * Used for both the connect and the socket timeout of each ping, in milliseconds.
	 */
	private static final int TIMEOUT_TIME = 30000;

	/**
	 * Defaults to layout type 1 (banner) and express mode on; the other constructors only vary
	 * these two values.
	 */
	public AlveLinLayout(Activity context, String keyAlveLin) {
		super(context);
		init(context, keyAlveLin, 1, true);
	}

	public AlveLinLayout(Activity context, String keyAlveLin, int ad_type) {
		super(context);
		init(context, keyAlveLin, ad_type, true);
	}

	public AlveLinLayout(Activity context, String keyAlveLin, int ad_type, boolean expressMode) {
		super(context);
		init(context, keyAlveLin, ad_type, expressMode);
	}

	public AlveLinLayout(Activity context, String keyAlveLin, boolean expressMode) {
		super(context);
		init(context, keyAlveLin, 1, expressMode);
	}

	/**
	 * Used for XML inflation: the key comes from manifest meta-data. The cast requires the
	 * inflating context to be an Activity.
	 */
	public AlveLinLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		String key = getAlveLinKey(context);
		init((Activity) context, key, 1, true);
	}

	/**
	 * A value of 0, as set by init, means no limit; see onMeasure.
	 */
	public void setMaxWidth(int width) {
		this.maxWidth = width;
	}

	public void setMaxHeight(int height) {
		this.maxHeight = height;
	}
	
	/**
	 * Reads ALVELIN_KEY from the activity's manifest meta-data, falling back to the application's
	 * meta-data only when the activity has no meta-data bundle at all. If the activity has a
	 * bundle without the key, or the component is not found, the result is null.
	 */
	protected String getAlveLinKey(Context context) {
		String key = null;
		
        String bundle = context.getPackageName();
        String name = context.getClass().getName();

        PackageManager packageManager = context.getPackageManager();
        try {
        	ActivityInfo ai = packageManager.getActivityInfo(new ComponentName(bundle, name), PackageManager.GET_META_DATA);
        	Bundle metaBundle = ai.metaData;
        	if(metaBundle != null) {
        		key = metaBundle.getString(ALVELIN_KEY);
        	} else {
        		ApplicationInfo packageInfo = packageManager.getApplicationInfo(bundle, PackageManager.GET_META_DATA);
        		metaBundle = packageInfo.metaData;
        		if(metaBundle != null) {
        			key = metaBundle.getString(ALVELIN_KEY);
        		}
        	}
        	
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        return key;
	}

	/**
	 * Banner height in dp; init multiplies it by the density once, for example 50 × 1.5 = 75 px.
	 */
	private int height = 50;
	
	/**
	 * Stores the settings and immediately queues InitRunnable on the worker, so the configuration
	 * and first ad arrive after the constructor returns. hasWindow and isScheduled start true so
	 * that the first run is not stopped.
	 */
	protected void init(Activity context, String keyAlveLin, int ad_type, boolean expressMode) {
		this.density = AlveLinUtil.getDensity(context);
		this.height = (int) (height * density);
		AlveLinLayout.context = context;
		this.activityReference = new WeakReference<Activity>(context);
		this.superViewReference = new WeakReference<RelativeLayout>(this);
		this.keyAlveLin = keyAlveLin;
		this.hasWindow = true;
		this.isScheduled = true;
		this.ad_type = ad_type;
		this.expressMode = expressMode;
		scheduler.schedule(new InitRunnable(this, keyAlveLin, ad_type, expressMode), 0, TimeUnit.SECONDS);
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		this.maxWidth = 0;
		this.maxHeight = 0;
	}

	/**
	 * Caps each dimension only when a maximum is set and the parent offers more. For example, with
	 * maxWidth 320 and a parent width of 480, the width spec becomes AT_MOST 320; with a parent
	 * width of 300, the original spec is passed through.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(maxWidth > 0 && desiredWidth > maxWidth ? MeasureSpec
				.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
				: widthMeasureSpec, maxHeight > 0 && desiredHeight > maxHeight ? MeasureSpec
				.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
				: heightMeasureSpec);
	}

	/**
	 * Restarts a halted loop when the window becomes visible: it rotates at once if the
	 * configuration is already loaded, otherwise it reruns init.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE) {
			hasWindow = true;
			if(this.getVisibility() != View.VISIBLE) {
				this.setVisibility(View.VISIBLE);
			}
			// Only a halted loop is restarted; a pending one already has a task queued, so a
			// second chain is not started.
			if (!isScheduled) {
				isScheduled = true;
				if (extra != null) {
					rotateThreadedNow();
				} else {
					scheduler.schedule(new InitRunnable(this, keyAlveLin, this.ad_type, this.expressMode), 0, TimeUnit.SECONDS);
				}
			}
		} else {
			hasWindow = false;
		}
	}

	/**
	 * Same restart logic as onWindowVisibilityChanged, triggered by the window regaining focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if(hasWindowFocus) {
			hasWindow = true;
			if(this.getVisibility() != View.VISIBLE) {
				this.setVisibility(View.VISIBLE);
			}
			if (!isScheduled) {
				isScheduled = true;
				if (extra != null) {
					rotateThreadedNow();
				} else {
					scheduler.schedule(new InitRunnable(this, keyAlveLin, this.ad_type, this.expressMode), 0, TimeUnit.SECONDS);
				}
			}
		} else {
			hasWindow = false;
		}
	}

	/**
	 * Also reached when the close button hides the layout with GONE; hasWindow then goes false, so
	 * the next rotateAd stops the loop.
	 */
	@Override
	public void setVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			hasWindow = true;
			if (!isScheduled) {
				isScheduled = true;
				if (extra != null) {
					rotateThreadedNow();
				} else {
					scheduler.schedule(new InitRunnable(this, keyAlveLin, this.ad_type, this.expressMode), 0, TimeUnit.SECONDS);
				}
			}
		} else {
			hasWindow = false;
		}
		super.setVisibility(visibility);
	}

	/**
	 * Runs on the worker thread. When the view has no window, it records that the loop is halted
	 * and stops scheduling; a later visibility or focus change resumes it.
	 */
	private void rotateAd() {
		if (!hasWindow) {
			isScheduled = false;
			return;
		}
		Log.i(AlveLinUtil.ALVELIN, "Rotating Ad");

		// The manager chooses the next ration with the current one as input, and handleAd then
		// runs on the UI thread.
		nextRation = alveLinManager.getRation(activeRation);
		handler.post(new HandleAdRunnable(this));
	}

	/**
	 * With no ration it decides how to retry. With an empty ration list it only logs, rescheduling
	 * a banner if the manager has not fetched info. With no fill rations left it reports a
	 * failure, resets the rollover and, for banners, waits one cycle. Otherwise it resets the fill
	 * rollover and retries at once. With a ration it hands it to its adapter.
	 */
	private void handleAd() {
		if(nextRation == null) {
			if(alveLinManager.rationsList.size() <= 0) {
				Log.e(AlveLinUtil.ALVELIN, "Sum of ration weights is 0 - no ads to be shown");
				// Layout types other than 1 are never rescheduled from here, so for them the loop
				// ends.
				if(!alveLinManager.isGetInfo && this.ad_type == 1) {
					rotateThreadedDelayed();
				}
			} else if (alveLinManager.fillRationsList.size() <= 0 || alveLinManager.fillRListEmpty()) {
				Log.e(AlveLinUtil.ALVELIN, "nextRation is null!");
				countFailed();
				alveLinManager.resetRollover();
				if(this.ad_type == 1) {
					rotateThreadedDelayed();
				}
			} else {
				alveLinManager.resetFillRollover();
				rotateThreadedNow();
			}
		} else {
			String rationInfo = String.format(
					"Showing ad:\n\tnid: %s\n\tname: %s\n\ttype: %d\n\tkey: %s\n\tkey2: %s",
					nextRation.nid, nextRation.name, nextRation.type, nextRation.key, nextRation.key2);
			Log.d(AlveLinUtil.ALVELIN, rationInfo);
			try {
				AlveLinAdapter.handle(this, nextRation);
			} catch (Throwable t) {
				Log.w(AlveLinUtil.ALVELIN, "Caught an exception in adapter:", t);
				// Any adapter failure moves on to the manager's rollover ration, which comes back
				// through handleAd.
				rollover();
			}
		}
	}

	/**
	 * Queues a rotation with no delay on the worker thread.
	 */
	public void rotateThreadedNow() {
		scheduler.schedule(new RotateAdRunnable(this), 0, TimeUnit.SECONDS);
	}

	/**
	 * Waits extra.cycleTime seconds before the next rotation. For network type 24 the delay is
	 * cut: a cycle of 20 s becomes 28 s, a cycle of 60 s becomes 58 s; other types with 60 s wait
	 * exactly 60 s. extra must already be loaded.
	 */
	public void rotateThreadedDelayed() {
		if(totalAdType == 24) {
			if(extra.cycleTime <= 30) {
				Log.d(AlveLinUtil.ALVELIN, "YouMiAd need call rotateAd() in 30 seconds");
				scheduler.schedule(new RotateAdRunnable(this), 28, TimeUnit.SECONDS);
			} else {
				Log.d(AlveLinUtil.ALVELIN, "Will call rotateAd() in " + extra.cycleTime + " seconds");
				scheduler.schedule(new RotateAdRunnable(this), extra.cycleTime - 2, TimeUnit.SECONDS);
			}
		} else {
			Log.d(AlveLinUtil.ALVELIN, "Will call rotateAd() in " + extra.cycleTime + " seconds");
			scheduler.schedule(new RotateAdRunnable(this), extra.cycleTime, TimeUnit.SECONDS);
		}
	}

	/**
	 * Runs on the UI thread through ViewAdRunnable. It installs the adapter's view in this layout,
	 * which superViewReference points to, in a way that depends on the network type. It then makes
	 * nextRation the active one, records the view for click deduplication, counts the impression
	 * and adds the close button when configured.
	 */
	public void pushSubView(ViewGroup subView, int adType) {
		// A nonzero flag, set to 1 by the type 44 branch below, makes each later push also fire
		// that adapter's ping.
		if (BaiduJsonAdapter.baiduImp != 0) {
			scheduler.schedule(new BaiduJsonAdapter.PingBaiduUrlRunnable(), 0, TimeUnit.SECONDS);
		}
		final RelativeLayout superView = superViewReference.get();
		if (superView == null) {
			return;
		}

		// Type 24 keeps at most two earlier children: with 3 children, index 0 is removed and 2
		// remain.
		if (24 == adType) {
			int count = superView.getChildCount();
			if (count > 2) {
				superView.removeViewAt(0);
			}
		} else if (29 == adType 
				|| 28 == adType 
				|| 21 == adType
				|| 26 == adType
				|| 37 == adType
				|| 47 == adType
				|| 50 == adType
				|| 52 == adType
				|| 53 == adType) {
			// these networks add their own view; only the older children are dropped
			int count = superView.getChildCount();
			// Keeps only the newest child: with 3 children, the oldest two are removed.
			if (count > 1) {
				for (int i=0; i<(count-1); i++) {
					superView.removeViewAt(0);
				}
			}
		} else if (9 == adType
				|| 27 == adType
				|| 45 == adType
				|| 48 == adType
				|| 54 == adType
				|| 33 == adType
				|| 35 == adType
				|| 30 == adType
				|| 44 == adType
				|| 40 == adType	) {
			// These types replace everything with the new view at the scaled banner height,
			// centred.
			superView.removeAllViews();

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					this.height);
			layoutParams.addRule(CENTER_IN_PARENT);
			superView.addView(subView, layoutParams);
			subView.startAnimation(adAnimation);
		} else if(ad_type == 1) {
			superView.removeAllViews();

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, 
					LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(CENTER_IN_PARENT);
			superView.addView(subView, layoutParams);
			subView.startAnimation(adAnimation);
		} else if (ad_type == 6) {
			// Full-screen layouts reuse the same view; removing it first avoids adding a child
			// that already has a parent.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, 
					LayoutParams.FILL_PARENT);
			layoutParams.addRule(CENTER_IN_PARENT);
			superView.removeView(subView);
			superView.addView(subView, layoutParams);
			subView.startAnimation(adAnimation);
		}

		activeRation = nextRation;
		
		// The string form of the view instance is the click key; countClick compares it with
		// clickflag so that each shown view reports at most one click.
		clickview = subView.toString();
		
		// These network types only notify the listener and send no impression ping from here.
		if(9 == adType
				|| 27 == adType
				|| 45 == adType
				|| 48 == adType
				|| 54 == adType) {
			Log.d(AlveLinUtil.ALVELIN, "Added subview");
			if (alveLinListener != null) {
				alveLinListener.onReceiveAd();
			}
		} else if (44 == adType) {
			// Type 44 both counts the impression and arms the ping flag checked at the top of this
			// method.
			Log.d(AlveLinUtil.ALVELIN, "Added subview");
			BaiduJsonAdapter.baiduImp = 1;
			this.countImpression();
		} else if (51 == adType) {
			// Type 51 neither counts an impression nor notifies the listener here.
			Log.d(AlveLinUtil.ALVELIN, "Added subview");
		} else {
			Log.d(AlveLinUtil.ALVELIN, "Added subview");
			this.countImpression();
		}
		// The close button is added only for banners (layout type 1) and only when the
		// configuration turns it on.
		if (extra.closeAdOn == 1 && 1 == ad_type) {
			showCloseAdBtn(superView);
		}
	}

	/**
	 * Takes the manager's next fallback ration and goes back through handleAd on the UI thread.
	 */
	public void rollover() {
		nextRation = alveLinManager.getRollover();
		handler.post(new HandleAdRunnable(this));
	}

	/**
	 * Reports a request for the ration about to be shown; nothing is sent when nextRation is null.
	 */
	public void countRequest() {
		if(nextRation != null) {
			String url = String.format(AlveLinUtil.urlRequest, 
								keyAlveLin, 
								nextRation.nid,
								nextRation.type, 
								alveLinManager.deviceIDHash, 
								ad_type, 
								nextRation.bf, 
								countryCode);
			String request = String.format("Showing Request:\n nid: %s\n Type: %s", 
					nextRation.nid, 
					nextRation.type);
			Log.d(AlveLinUtil.ALVELIN, request);
			// Backup record layout: key, nid, type, layout type, bf, country, then four one-hot
			// counters for request, impression, click and failure; here request = 1.
			Object[] data = {keyAlveLin, nextRation.nid, nextRation.type, ad_type, nextRation.bf, countryCode, 1, 0, 0, 0};
			scheduler.schedule(new PingUrlRunnable(url, data), 0, TimeUnit.SECONDS);
		}
	}

	/**
	 * Notifies the listener, then pings the impression URL for the active ration; the backup row
	 * has its impression counter set.
	 */
	private void countImpression() {
		
		if (alveLinListener != null) {
			alveLinListener.onReceiveAd();
		}
		
		// Full-screen ads can be counted before pushSubView has run, so the active ration is taken
		// from nextRation here.
		if(this.getAdType() == 6) {
			activeRation = nextRation;
		}
		
		if(activeRation != null) {
			String url = String.format(AlveLinUtil.urlImpression, 
								keyAlveLin, 
								activeRation.nid,
					 			activeRation.type, 
								alveLinManager.deviceIDHash, 
								ad_type, 
								activeRation.bf, 
								countryCode);
			String impression = String.format("Showing Impression:\n nid: %s\n Type: %s", 
					activeRation.nid, 
					activeRation.type);
			Log.d(AlveLinUtil.ALVELIN, impression);
			Object[] data = {keyAlveLin, activeRation.nid, activeRation.type, ad_type, activeRation.bf, countryCode, 0, 1, 0, 0};
			scheduler.schedule(new PingUrlRunnable(url, data), 0, TimeUnit.SECONDS);
		}
	}

	/**
	 * The listener hears every click, but the click ping is sent only once per shown view.
	 */
	public void countClick() {
		if (alveLinListener != null) {
			alveLinListener.onClickAd();
		}
		
		if(this.getAdType() == 6) {
			activeRation = nextRation;
		}
		
		// clickflag starts empty and takes clickview on the first click, so repeated touches on
		// the same view fail this test until a new view is pushed.
		if(activeRation != null && !clickview.equals(clickflag)) {
			clickflag = clickview;
			// The fixed 288 and the empty suffix fill the urlClick slots that countExClick fills
			// with a download or favorite suffix.
			String url = String.format(AlveLinUtil.urlClick, 
								keyAlveLin, 
								288, 
								activeRation.nid,
					 			activeRation.type, 
								alveLinManager.deviceIDHash, 
								ad_type, 
								activeRation.bf, 
								countryCode,
								"");
			String click = String.format("Showing Click:\n nid: %s\n Type: %s", 
					activeRation.nid, 
					activeRation.type);
			Log.d(AlveLinUtil.ALVELIN, click);
			Object[] data = {keyAlveLin, activeRation.nid, activeRation.type, ad_type, activeRation.bf, countryCode, 0, 0, 1, 0};
			scheduler.schedule(new PingUrlRunnable(url, data), 0, TimeUnit.SECONDS);
		}
	}

	/**
	 * Reports a failed fill. It uses the manager's static lastRation rather than nextRation, which
	 * is null on this path.
	 */
	private void countFailed() {
		if (alveLinListener != null) {
			alveLinListener.onFailedReceiveAd();
		}

		String url = String.format(AlveLinUtil.urlNull, 
								keyAlveLin, 
								AlveLinManager.lastRation.nid, 
								AlveLinManager.lastRation.type, 
								alveLinManager.deviceIDHash, 
								ad_type, 
								AlveLinManager.lastRation.bf, 
								countryCode);
		String nullList = String.format("Showing impFailed:\n nid: %s\n Type: %s", 
				AlveLinManager.lastRation.nid, 
				AlveLinManager.lastRation.type);
		Log.d(AlveLinUtil.ALVELIN, nullList);
		// Failure row: only the fourth counter is set.
		Object[] data = {keyAlveLin, AlveLinManager.lastRation.nid, AlveLinManager.lastRation.type, ad_type, AlveLinManager.lastRation.bf, countryCode, 0, 0, 0, 1};
		scheduler.schedule(new PingUrlRunnable(url, data), 0, TimeUnit.SECONDS);
	}

	/**
	 * Reports a click on an inner item with its own id and type. Only plain clicks (clickOnly = 1)
	 * are deduplicated through clickflag; download and favorite reports always go out, and they
	 * mark the view as clicked.
	 */
	public void countExClick(int type, String id, int clickOnly, int download, int markFav) {
		if(activeRation != null && (clickOnly != 1 || !clickview.equals(clickflag))) {
			String clickType = "";
			// clickOnly wins over the other flags, and download wins over markFav; for example
			// download = 1 with markFav = 1 appends "&download=1" only.
			if(clickOnly == 1) {
				clickType = "";
			} else if(download == 1) {
				clickType = "&download=1";
			} else if(markFav == 1) {
				clickType = "&favorite=1";
			} 
			clickflag = clickview;
			String url = String.format(AlveLinUtil.urlClick, 
								keyAlveLin, 
								288, 
								id,
					 			type, 
								alveLinManager.deviceIDHash, 
								ad_type, 
								activeRation.bf, 
								countryCode,
								clickType);
			String click = String.format("Showing Click:\n nid: %s\n Type: %s", 
					activeRation.nid, 
					activeRation.type);
			Log.d(AlveLinUtil.ALVELIN, click);
			Object[] data = {keyAlveLin, activeRation.nid, activeRation.type, ad_type, activeRation.bf, countryCode, 0, 0, 1, 0};
			scheduler.schedule(new PingUrlRunnable(url, data), 0, TimeUnit.SECONDS);
		}
	}

	public void closeDialog() {
		if (alveLinListener != null) {
			alveLinListener.onCloseMogoDialog();
		}
	}

	/**
	 * Watches touches without consuming them: it always returns false, so the ad views still
	 * receive every event.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches within 50 px of the right edge are ignored when the close button is on, so
		// tapping it is not counted as an ad click.
		if(extra != null && extra.closeAdOn == 1 
				&& (this.getWidth() - ev.getX()) < 50) {
			// touches on the close button are left to the button
		} else {
			// Only ACTION_DOWN is handled; moves and releases fall through.
			switch(ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A full-screen layout with nothing active yet counts the click directly;
				// otherwise the current adapter is told when a ration is active.
				if(this.ad_type == 6 && activeRation == null) {
					countClick();
				} else {
					Log.d(AlveLinUtil.ALVELIN, "Intercepted ACTION_DOWN event");
					if (activeRation != null) {
						try {
							AlveLinAdapter.onClickAdView();
						} catch (Throwable t) {
							Log.e(AlveLinUtil.ALVELIN, "onClick", t);
						}
					}
				}
				
			}
		}
		return false;
	}

	public static final String ALVELIN_KEY = "ALVELIN_KEY";
	public static final String ALVELIN_ADTYPE = "ALVELIN_ADTYPE";
	
	/**
	 * Sends one tracking GET on the worker thread and stores the event locally through insertData
	 * when the status is not 200 or the request fails.
	 */
	private static class PingUrlRunnable implements Runnable {

		private String url;
		private Object[] data = new Object[10];

		public PingUrlRunnable(String url, Object[] data) {
			this.url = url;
			this.data = data;
		}

		/**
		 * A new client is built and shut down for each ping, with both timeouts set to
		 * TIMEOUT_TIME.
		 */
		public void run() {
			HttpParams httpParameters = new BasicHttpParams(); 
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_TIME);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_TIME);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				Log.d(AlveLinUtil.ALVELIN, httpResponse.getStatusLine().toString());
				if(httpResponse.getStatusLine().getStatusCode() != 200) {
					AlveLinLayout.insertData(data);
				}
			} catch (ClientProtocolException e) {
				AlveLinLayout.insertData(data);
				Log.w(AlveLinUtil.ALVELIN, "Caught ClientProtocolException in PingUrlRunnable");
			} catch (IOException e) {
				AlveLinLayout.insertData(data);
				Log.w(AlveLinUtil.ALVELIN, "Caught IOException in PingUrlRunnable");
			}
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * clickflag holds the view key last reported as clicked; clickview holds the key of the view
	 * now shown. Both start empty.
	 */
	public String clickflag = "";
	public String clickview = "";
	public AlveLinListener alveLinListener;
	
	public void setAlveLinListener(AlveLinListener adListener) {
		alveLinListener = adListener;
	}

	/**
	 * Holds the layout weakly so that a pending rotation does not keep a discarded layout alive;
	 * the task does nothing once it is collected.
	 */
	private static class RotateAdRunnable implements Runnable {
		private WeakReference<AlveLinLayout> alveLinLayoutReference;

		public RotateAdRunnable(AlveLinLayout alveLinLayout) {
			alveLinLayoutReference = new WeakReference<AlveLinLayout>(alveLinLayout);
		}

		public void run() {
			AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
			if (alveLinLayout != null) {
				alveLinLayout.rotateAd();
			}
		}
	}

	/**
	 * Used by adapters to hand a ready view to the UI thread. The constructor records the network
	 * type in totalAdType right away, before the view is pushed.
	 */
	public static class ViewAdRunnable implements Runnable {
		private ViewGroup nextView;
		private int adType;
		private WeakReference<AlveLinLayout> alveLinLayoutReference;

		public ViewAdRunnable(AlveLinLayout alveLinLayout, ViewGroup nextView, int adType) {
			alveLinLayoutReference = new WeakReference<AlveLinLayout>(alveLinLayout);
			this.nextView = nextView;
			this.adType = adType;
			alveLinLayout.totalAdType = adType;
		}

		public void run() {
			AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
			if (alveLinLayout != null) {
				alveLinLayout.pushSubView(nextView, adType);
			}
		}
	}

	/**
	 * Weakly bound bridge that runs handleAd on the handler's thread.
	 */
	private static class HandleAdRunnable implements Runnable {
		private WeakReference<AlveLinLayout> alveLinLayoutReference;

		public HandleAdRunnable(AlveLinLayout alveLinLayout) {
			alveLinLayoutReference = new WeakReference<AlveLinLayout>(alveLinLayout);
		}

		@Override
		public void run() {
			AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
			if (alveLinLayout != null) {
				alveLinLayout.handleAd();
			}
		}
	}

	/**
	 * Public entry for callers to count an impression.
	 */
	public void countImpAd() {
		this.countImpression();
	}

	/**
	 * Static and synchronized, so backup writes from pings on different threads never overlap. It
	 * opens, writes and closes a DataBackup using the shared static context.
	 */
	private static synchronized void insertData(Object[] data) {
		Log.d(AlveLinUtil.ALVELIN, "Data Backup");
		DataBackup dataBackup = new DataBackup();
		dataBackup.open(context);
		dataBackup.insertData(data);
		dataBackup.close();
	}

	/**
	 * Builds the enter animation from extra.transition.
	 */
	private void setAnimation() {
		AdAnimation adAnimation = new AdAnimation();
    	int animationType = extra.transition;
    	// 8 picks one of the animation types 3 to 6 at random
    	if(animationType == 8) {
    		// Math.random() × 4 lies in [0, 4), so the cast gives 0 to 3 and the result is 3 to 6.
    		animationType = (int) (Math.random() * 4) + 3;
    	}
		this.adAnimation = adAnimation.setAnimation(animationType, this.density);
	}

	public int getAdType() {
		return this.ad_type;
	}

	/**
	 * Reads the whole stream with an 8192-character buffer, adding "\n" after every line, so the
	 * text always ends with a newline when not empty. The stream is always closed. It returns null
	 * if reading or closing fails.
	 */
	private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			Log.e(AlveLinUtil.ALVELIN, "Caught IOException in convertStreamToString()", e);
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.e(AlveLinUtil.ALVELIN, "Caught IOException in convertStreamToString()", e);
				return null;
			}
		}
		return sb.toString();
	}

	/**
	 * Message code that parseUpdateJsonString sends to updateHandler.
	 */
	private final int UPDATE_DOWN = 1;

	/**
	 * Shows the update dialog on the handler's thread, since the worker thread cannot build
	 * dialogs. The labels are switched to English unless the country code is "cn". The show time
	 * is saved under a preference file named by the key, and InitRunnable waits UPDATE_DIALOG_TIME
	 * after it before checking again.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_DOWN:

				String version = "版本名称:";
				String versionTime = "发布时间:";
				String updatetxt = "应用程序有新版本更新";
				String updatebtn = "立即更新";
				String updatecancel = "以后再说";
				startDownload = "开始下载";

				if (!countryCode.equalsIgnoreCase("cn")) {
					version = "Version:";
					versionTime = "Release Date:";
					updatetxt = "New Version";
					updatebtn = "Update";
					updatecancel = "Remind me later";
					startDownload = "Downloading";
				}

				try {
					String message = version + update.version + "\n" + versionTime + update.date + "\n\n" + update.description;
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(updatetxt).setMessage(message).setPositiveButton(updatebtn, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int whichButton) {
							Toast.makeText(context, "\"" + update.appName + "\"" + startDownload, Toast.LENGTH_SHORT).show();
							Intent service = new Intent(context, UpdateService.class);
							service.putExtra("mogo_title", update.appName);
							service.putExtra("mogo_link", update.download_url);
							context.startService(service);
						}
					}).setNegativeButton(updatecancel, null).show();

					SharedPreferences prefs = context.getSharedPreferences(keyAlveLin, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putLong("mogo_update_time", System.currentTimeMillis());
					editor.commit();
				} catch (Exception e) {
					Log.e(AlveLinUtil.ALVELIN, "Show Update Dialog", e);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Records the click with the download flag first, then either shows a toast for a missing link
	 * or starts UpdateService with the title and link.
	 */
	public void downloadAPK(int type, String id, String downloadLink, String apkName) {
		countExClick(type, id, 0, 1, 0);
		if (downloadLink==null||downloadLink.equals("")) {
			Toast.makeText(context, "\"" + apkName + "\"下载地址存在异常", Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(context, "\"" + apkName + "\"开始下载", Toast.LENGTH_SHORT).show();
			Intent service = new Intent(context, UpdateService.class);
			service.putExtra("mogo_title", apkName);
			service.putExtra("mogo_link", downloadLink);
			context.startService(service);
		}
		
	}
	
	/**
	 * Adds a square button, one scaled banner height on each side, at the right edge. Tapping it
	 * hides the whole layout, which also halts rotation through setVisibility, and tells the
	 * listener.
	 */
	private void showCloseAdBtn(final RelativeLayout superView) {
		Button close = new Button(context);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				this.height, 
				this.height);
		
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		close.setBackgroundDrawable(adCloseBtnBg);
		close.setText("cn".equalsIgnoreCase(countryCode) ? "关闭" : "Close");
		
		close.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				superView.setVisibility(View.GONE);
				if (alveLinListener != null) {
					alveLinListener.onCloseAd();
				}
			}
		});
		superView.addView(close, closeParams);
	}

	/**
	 * Checks for a newer app build. It proceeds only when the configured package is this app, the
	 * device SDK is at least extra.SDKversion, and extra.version exceeds the installed
	 * versionCode.
	 */
	private class IfUpdate implements Runnable {

		public void run() {
			try {
				String packageName = context.getPackageName();
				int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
				int sdk = Integer.parseInt(Build.VERSION.SDK);
				if (!alveLinLayout.extra.packageName.equalsIgnoreCase(packageName) 
						|| sdk < alveLinLayout.extra.SDKversion) {
					return;
				}

				if (alveLinLayout.extra.version > versionCode) {
					
					alveLinLayout.update = new Update();
					alveLinLayout.update.packageName = alveLinLayout.extra.packageName;
					alveLinLayout.update.versionCode = alveLinLayout.extra.version;
					HttpClient httpClient = new DefaultHttpClient();
					String url = String.format(AlveLinUtil.urlUpdate, keyAlveLin);
					HttpGet httpGet = new HttpGet(url);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					Log.d(AlveLinUtil.ALVELIN, httpResponse.getStatusLine().toString());
					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null && httpResponse.getStatusLine().getStatusCode() == 200) {
						InputStream inputStream = httpEntity.getContent();
						String jsonString = convertStreamToString(inputStream);
						// A body of "[]", ignoring newlines, means no update is offered.
						if(!jsonString.replace("\n", "").equals("[]")) {
							parseUpdateJsonString(jsonString);
						}
					}
					httpClient.getConnectionManager().shutdown();
				}
			} catch (Exception e) {
				Log.w(AlveLinUtil.ALVELIN, "Caught ClientProtocolException in update()", e);
			}
		}
	}

	/**
	 * Accepts the update only when the package is not empty and verNum is not below the version
	 * from the configuration. For example, a configured 12 with verNum 12 or 13 passes, but 11 is
	 * ignored. It then fills Update and posts UPDATE_DOWN.
	 */
	private void parseUpdateJsonString(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			if (!TextUtils.isEmpty(json.getString("package")) && alveLinLayout.update.versionCode <= json.getInt("verNum")) {
				alveLinLayout.update.packageName = json.getString("package");
				alveLinLayout.update.versionCode = json.getInt("verNum");
				alveLinLayout.update.description = json.getString("des");
				alveLinLayout.update.download_url = json.getString("url");
				alveLinLayout.update.version = json.getString("verName");
				alveLinLayout.update.date = json.getString("date");
				try {
					alveLinLayout.update.appName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo
							.loadLabel(context.getPackageManager()).toString();
				} catch (PackageManager.NameNotFoundException e2) {
				}
				Message msg = new Message();
				msg.what = UPDATE_DOWN;
				updateHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			Log.e(AlveLinUtil.ALVELIN, "Caught JSONException in parseUpdateJsonString()", e);
		}
	}

	/**
	 * Loads configuration on the worker thread and starts the first rotation. It is non-static and
	 * stores the resolved layout in alveLinLayout, which IfUpdate and parseUpdateJsonString read
	 * later.
	 */
	private class InitRunnable implements Runnable {
		private String keyAlveLin;
		private int ad_Type;
		private WeakReference<AlveLinLayout> alveLinLayoutReference;
		private boolean expressMode;

		public InitRunnable(AlveLinLayout alveLinLayout, String keyAlveLin, int ad_Type, boolean express) {
			this.alveLinLayoutReference = new WeakReference<AlveLinLayout>(alveLinLayout);
			this.keyAlveLin = keyAlveLin;
			this.ad_Type = ad_Type;
			this.expressMode = express;
		}

		public void run() {
			alveLinLayout = alveLinLayoutReference.get();
			if (alveLinLayout != null) {
				Activity activity = alveLinLayout.activityReference.get();
				if (activity != null) {
					InputStream is = null;
					// The manager is created once and reused when init reruns after a pause.
					if(alveLinLayout.alveLinManager == null) {
						alveLinLayout.alveLinManager = new AlveLinManager(
								new WeakReference<Context>(activity.getApplicationContext()), 
								keyAlveLin,
								this.ad_Type,
								this.expressMode);
					}
					// A pngSize of 3 selects the _h variant of the close button image.
					if(AlveLinManager.pngSize == 3) {
						is = getClass().getResourceAsStream("/com/alvelin/assets/adsmogo_ad_close_h.png");
					} else {
						is = getClass().getResourceAsStream("/com/alvelin/assets/adsmogo_ad_close.png");
					}
					adCloseBtnBg = new BitmapDrawable(is);
					try {
						is.close();
					} catch (IOException e) {
						Log.e(AlveLinUtil.ALVELIN, "Caught IOException in InitRunnable", e);
					}

					// Stops early when there is no window; a later visibility or focus change
					// reruns this task with the manager already built.
					if (!alveLinLayout.hasWindow) {
						alveLinLayout.isScheduled = false;
						return;
					}
					// A country code set in AlveLinTargeting wins. Otherwise a missing or all-zero
					// device id counts as an emulator and the locale country is used. A real
					// device uses the network country ISO, falling back to the locale when that is
					// empty.
					if (TextUtils.isEmpty(AlveLinTargeting.countryCode)) {
						TelephonyManager telManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
						String imei = telManager.getDeviceId();
						if (imei == null || imei.equals("000000000000000")) {
							isEmulator = true;
						}
						if (isEmulator) {
							countryCode = Locale.getDefault().getCountry().toLowerCase();
						} else {
							countryCode = telManager.getNetworkCountryIso().toLowerCase();
							if (TextUtils.isEmpty(countryCode)) {
								countryCode = Locale.getDefault().getCountry().toLowerCase();
							}
						}
					} else {
						countryCode = AlveLinTargeting.countryCode;
					}
					alveLinLayout.alveLinManager.setLocation(countryCode);

					// Express mode takes the offline configuration path first; the other mode
					// calls getConfigurationPriority.
					if(this.expressMode) {
						alveLinLayout.alveLinManager.offlineConfigurationPriority();
					} else {
						alveLinLayout.alveLinManager.getConfigurationPriority();
					}
					alveLinLayout.extra = alveLinLayout.alveLinManager.getExtra();
					
					SharedPreferences prefs = context.getSharedPreferences(keyAlveLin, Context.MODE_PRIVATE);
					Long mogo_update_time = prefs.getLong("mogo_update_time", 0);

					// The update check runs only when 24 h have passed since the last dialog (with
					// no stored time, it always runs) and the configuration names a package.
					if (System.currentTimeMillis() > (mogo_update_time + UPDATE_DIALOG_TIME)) {
						if (alveLinLayout.extra != null && !TextUtils.isEmpty(alveLinLayout.extra.packageName)) {
							scheduler.schedule(new IfUpdate(), 0, TimeUnit.SECONDS);
						}
					}

					// Without a configuration no ads are shown and no retry is scheduled from
					// here.
					if (alveLinLayout.extra == null) {
						Log.i(AlveLinUtil.ALVELIN, "Stop Show Ads");
						return;
					} else {
						if (alveLinLayout.extra.locationOn == 1) {
							Log.d(AlveLinUtil.ALVELIN, "location is ON");
							// The location lookup is skipped on emulators and when the country was
							// set explicitly.
							if (!isEmulator && TextUtils.isEmpty(AlveLinTargeting.countryCode)) {
								scheduler.schedule(new GetAdByCountryCodeRunnable(alveLinLayout, activity, countryCode), 0, TimeUnit.SECONDS);
							}
						}
					}
					// The animation must exist before rotateAd, since pushSubView starts it on
					// every new view.
					setAnimation();
					alveLinLayout.rotateAd();
				}
			}
		}
	}
	
	/**
	 * Refines the country from the device's last known location. It holds the layout strongly,
	 * unlike the rotation runnables.
	 */
	private static class GetAdByCountryCodeRunnable implements Runnable{
		AlveLinLayout alveLinLayout;
		Context activity;
		String simCode;
		public GetAdByCountryCodeRunnable(AlveLinLayout alveLinLayout, Context activity, String simCountryCode) {
			this.alveLinLayout = alveLinLayout;
			this.activity = activity;
			this.simCode = simCountryCode;
		}

		public void run() {
			try {
				LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
				// The GPS fix is tried first, then the network provider; only cached fixes are
				// read, and no new one is requested.
				Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location == null) {
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (location != null) {
					Geocoder gc = new Geocoder(activity);
					// Up to 5 addresses are requested, and only the first is used.
					List<Address> addressList = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
					if(addressList != null && addressList.size() > 0) {
						countryCode = addressList.get(0).getCountryCode().toLowerCase();
						alveLinLayout.alveLinManager.getCityName(location.getLatitude(), location.getLongitude());
						// The configuration is fetched again only when the geocoded country
						// differs from the telephony or locale code. Storing it in
						// AlveLinTargeting makes later inits skip the telephony lookup.
						if (!countryCode.equals(simCode)) {
							alveLinLayout.alveLinManager.setLocation(countryCode);
							AlveLinTargeting.countryCode = countryCode;
							alveLinLayout.alveLinManager.fetchConfig();
							alveLinLayout.extra = alveLinLayout.alveLinManager.getExtra();
						}
					} else {
						Log.e(AlveLinUtil.ALVELIN, "addressList is null or addressList.size() is 0");
					}
				} else {
					Log.w(AlveLinUtil.ALVELIN, "location is null");
					// Without a location, the manager is told only when ifGetInfo is set.
					if (alveLinLayout.alveLinManager.ifGetInfo) {
						alveLinLayout.alveLinManager.sendLocationData(false);
					}
				}
			} catch (Exception e) {
				Log.w(AlveLinUtil.ALVELIN, "get countryCode failed");
				// Any failure, including a geocoder error, reports that no location was sent.
				alveLinLayout.alveLinManager.sendLocationData(false);
			}
		}
	}
}
