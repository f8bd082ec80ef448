/*
 * Serves image or text ads from the com.baidu SDK. handle picks a type at random. If that type's
 * list has never been fetched, FetchBaiduRunnable loads it and posts DisplayBaiduRunnable 3000 ms
 * later; otherwise display is posted straight away. displayBaidu takes the next ad by a wrapping
 * index, builds its view and pushes it to the layout. After the last entry it posts
 * UpdateBaiduRunnable to refetch the list. All ad state is static and shared by every instance:
 * the lists, indexes, type, credentials, current ad and the flags that click sets and
 * PingBaiduUrlRunnable reports and then resets.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvelin.AlveLinLayout;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;
import com.baidu.Ad;
import com.baidu.AdRequest;
import com.baidu.AdType;
import com.baidu.ClickType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度广告
 */
public class BaiduJsonAdapter extends AlveLinAdapter {
	/**
	 * Ad lists cached across instances. Null means never fetched, which is the condition handle
	 * uses to choose between fetching and displaying.
	 */
	static List<Ad> textAdList = null;
	static List<Ad> imageAdList = null;
	/**
	 * Overwritten by every constructor call, so the credentials of the most recently built adapter
	 * are used for all fetches.
	 */
	static String APP_ID = "debug", APP_SEC = "debug";
	/**
	 * 1 selects image ads, 2 text ads. It is rewritten by each handle call, and every runnable
	 * reads the value current when it runs, not when it was posted.
	 */
	static int AD_TYPE = 1;
	/**
	 * The indexes point at the next ad to show in each list. imageSize and textSize hold the last
	 * valid index (size minus one) and are set in displayBaidu.
	 */
	static int textIndex = 0, imageIndex = 0, imageSize, textSize;
	private Drawable tempDrawable;
    /**
     * Ad most recently displayed; click and PingBaiduUrlRunnable read it.
     */
    public static Ad baiduAd = null;
    /**
     * Values passed to the click-log URL and reset to 0 after each report; click sets exactly one
     * of the three click fields to 1.
     */
    public static int baiduImp = 0, baiduClick1 = 0, baiduClick2 = 0, baiduClick3 = 0;
    
    Activity activity;
	public BaiduJsonAdapter(AlveLinLayout alveLinLayout, Ration ration) throws JSONException {
		super(alveLinLayout, ration);
		// ration.key must be a JSON object with string fields AppID and AppSEC; getString throws
		// JSONException if either is missing, and the constructor passes it on.
		JSONObject keyJson = new JSONObject(this.ration.key);
		APP_ID = keyJson.getString("AppID");
		APP_SEC = keyJson.getString("AppSEC");
	}

	/* (non-Javadoc)
	 * @see com.alvelin.adapters.AlveLinAdapter#handle()
	 */
	@Override
	public void handle() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) return;
		// Pick image (1) or text (2) at random
		AD_TYPE = (int)(Math.random()*2) + 1;
		// Only a null (never fetched) list triggers a fetch; a fetched but empty list goes to
		// display, where displayBaidu rolls over.
		if (AD_TYPE == 1 && imageAdList == null) {
			alveLinLayout.handler.post(new FetchBaiduRunnable(this));
		} else if (AD_TYPE == 2 && textAdList == null){
			alveLinLayout.handler.post(new FetchBaiduRunnable(this));
		} else {
			alveLinLayout.handler.post(new DisplayBaiduRunnable(this));
		}
	}
	
	private static class DisplayBaiduRunnable implements Runnable {
		private BaiduJsonAdapter baiduAdapter;
		
		public DisplayBaiduRunnable(BaiduJsonAdapter baiduAdapter) {
			this.baiduAdapter = baiduAdapter;
		}
		
		@Override
		public void run() {
			baiduAdapter.displayBaidu();
		}
	}
	
	/**
	 * Loads the list for the current AD_TYPE into the static field, then schedules display on the
	 * same handler 3000 ms later.
	 */
	private static class FetchBaiduRunnable implements Runnable {
		private BaiduJsonAdapter baiduAdapter;

		public FetchBaiduRunnable(BaiduJsonAdapter baiduAdapter) {
			this.baiduAdapter = baiduAdapter;
		}

		@Override
		public void run() {
			AlveLinLayout alveLinLayout = baiduAdapter.alveLinLayoutReference.get();
			Activity activity = alveLinLayout.activityReference.get();
			
			switch (AD_TYPE) {
				case 1:
					Log.d(AlveLinUtil.ALVELIN, "Serving baidu type: image");
					imageAdList = AdRequest.getAds(activity.getApplicationContext(), AdType.IMAGE, APP_ID, APP_SEC);
					break;
				case 2:
					Log.d(AlveLinUtil.ALVELIN, "Serving baidu type: text");
					textAdList = AdRequest.getAds(activity.getApplicationContext(), AdType.TEXT, APP_ID, APP_SEC);
					break;
				default:
					Log.w(AlveLinUtil.ALVELIN, "Unknown baidu type!");
					// An unknown type skips display and asks the layout to rotate to the next
					// network at once.
					alveLinLayout.rotateThreadedNow();
					return;
			}
			alveLinLayout.handler.postDelayed(new DisplayBaiduRunnable(baiduAdapter), 3000);
		}
	}

	/**
	 * Builds a 320x50 dp view for the next ad of the current type and pushes it to the layout,
	 * then resets rollover and schedules the next rotation. It returns without pushing anything if
	 * the layout or activity is gone.
	 */
	public  void displayBaidu() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) return;
		activity = alveLinLayout.activityReference.get();
		if (activity == null) return;
		
		RelativeLayout.LayoutParams lp;
		double density = AlveLinUtil.getDensity(activity),
				px320 = AlveLinUtil.convertToScreenPixels(320,density),
				px50 = AlveLinUtil.convertToScreenPixels(50,density);
		switch (AD_TYPE) {
			case 1:
				RelativeLayout imageLayout = new RelativeLayout(activity);
				// Last valid index: an empty list gives -1, so the layout rolls over to another
				// network and no view is pushed.
				imageSize = imageAdList.size() - 1;
				if (imageSize < 0) {
					alveLinLayout.rollover();
					return;
				}
				// Index wraps around: with 3 ads imageSize is 2, so ads 0, 1 and 2 are shown in
				// turn. Showing index 2 posts a refetch and resets the index to 0, so the next
				// display reads the refreshed list if it has arrived.
				baiduAd = imageAdList.get(imageIndex);
				if (imageIndex < imageSize) {
					imageIndex ++;
				} else {
					// Whole list shown: fetch a fresh one
					alveLinLayout.handler.post(new UpdateBaiduRunnable(this));
					imageIndex = 0;
				}
				
				ImageView imgView = new ImageView(activity);
				// Downloaded off the main thread. A failed download yields the bundled icon.
				showImage(alveLinLayout, imgView, baiduAd.getPicUrl());
				imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				lp = new RelativeLayout.LayoutParams((int)px320, (int)px50);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);

				imageLayout.addView(imgView, lp);
				alveLinLayout.pushSubView(imageLayout, 44);
				break;
			case 2:
				RelativeLayout contentLayout = new RelativeLayout(activity);
				textSize = textAdList.size() - 1;
				if (textSize < 0) {
					alveLinLayout.rollover();
					return;
				}
				baiduAd = textAdList.get(textIndex);
				if (textIndex < textSize) {
					textIndex ++;
				} else {
					// Whole list shown: fetch a fresh one
					alveLinLayout.handler.post(new UpdateBaiduRunnable(this));
					textIndex = 0;
				}
				contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int)px320, (int)px50));

				ImageView backgroundGradView = new ImageView(activity);
				int backgroundColor = Color.rgb(alveLinLayout.extra.bgRed, alveLinLayout.extra.bgGreen, alveLinLayout.extra.bgBlue);
				// Vertical gradient from translucent white (alpha 180) at the top into the
				// configured background colour, which fills three of the four colour stops.
				GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
						Color.argb(180,255,255,255),
						backgroundColor,
						backgroundColor,
						backgroundColor});
				backgroundGradView.setBackgroundDrawable(gradient);
				lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				contentLayout.addView(backgroundGradView, lp);

				ImageView mogoView = new ImageView(activity);
				showImage(alveLinLayout, mogoView, baiduAd.getPicUrl());
				// The fixed id lets the text view below be laid out RIGHT_OF this icon.
				mogoView.setId(10);
				// The icon is 38x38 raw pixels, not scaled by density like the container.
				lp = new RelativeLayout.LayoutParams(38, 38);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				lp.setMargins(4,0,4,0);
				contentLayout.addView(mogoView, lp);

				TextView mogoText = new TextView(activity);
				// Title and description joined by a dash; String.valueOf and append both render a
				// null as "null".
				String baiduText = new StringBuilder(String.valueOf(baiduAd.getTitle())).append("-").append(baiduAd.getDescription()).toString();
				mogoText.setTextSize(16);
				mogoText.setText(baiduText);
				mogoText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
				mogoText.setTextColor(Color.rgb(alveLinLayout.extra.fgRed, alveLinLayout.extra.fgGreen, alveLinLayout.extra.fgBlue));
				lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				lp.addRule(RelativeLayout.RIGHT_OF, mogoView.getId());
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				mogoText.setGravity(Gravity.CENTER_VERTICAL);

				contentLayout.addView(mogoText, lp);
				alveLinLayout.pushSubView(contentLayout, 44);
				break;
			default:
				Log.w(AlveLinUtil.ALVELIN, "Unknown baidu type!");
				alveLinLayout.rotateThreadedNow();
				return;
		}
		
		// Reached only after a view was pushed. It clears the rollover state and schedules the
		// next rotation.
		alveLinLayout.alveLinManager.resetRollover();
		alveLinLayout.rotateThreadedDelayed();
	}
	
	/**
	 * Refetches the list for whatever AD_TYPE holds when it runs, replacing the cached list. It
	 * schedules no display, so the new list is first used by a later displayBaidu call.
	 */
	private static class UpdateBaiduRunnable implements Runnable {
		private BaiduJsonAdapter baiduAdapter;

		public UpdateBaiduRunnable(BaiduJsonAdapter baiduAdapter) {
			this.baiduAdapter = baiduAdapter;
		}

		@Override
		public void run() {
			AlveLinLayout alveLinLayout = baiduAdapter.alveLinLayoutReference.get();
			Activity activity = alveLinLayout.activityReference.get();
			
			switch (AD_TYPE) {
				case 1:
					Log.d(AlveLinUtil.ALVELIN, "Serving baidu type: image");
					imageAdList = AdRequest.getAds(activity.getApplicationContext(), AdType.IMAGE, APP_ID, APP_SEC);
					break;
				case 2:
					Log.d(AlveLinUtil.ALVELIN, "Serving baidu type: text");
					textAdList = AdRequest.getAds(activity.getApplicationContext(), AdType.TEXT, APP_ID, APP_SEC);
					break;
				default:
					Log.w(AlveLinUtil.ALVELIN, "Unknown baidu type!");
					alveLinLayout.rotateThreadedNow();
					break;
			}
		}
	}

	/**
	 * Fetches the image on its own thread and sets it on the view from the main thread.
	 */
	private void showImage(final AlveLinLayout alveLinLayout, final ImageView view, final String urlString) {
		new Thread() {
			public void run() {
				final Drawable d = fetchImage(urlString);
				alveLinLayout.handler.post(new Runnable() {
					public void run() {
						view.setImageDrawable(d);
						tempDrawable = null;
					}
				});
			}
		}.start();
	}

	/**
	 * Returns whatever Drawable.createFromStream yields, which may be null for undecodable data.
	 * Any exception, such as a malformed URL, an I/O error or content that is not an InputStream,
	 * falls back to the bundled icon.
	 */
	private Drawable fetchImage(String urlString) {
		InputStream is ;
		Drawable d = null;
		try {
			URL url = new URL(urlString);
			is = (InputStream) url.getContent();
			d = Drawable.createFromStream(is, "src");
			is.close();
		} catch (Exception e) {
			Log.w("Baidu", "Unable to fetchImage()");
			// Fall back to the bundled icon
			is = this.getClass().getResourceAsStream("/com/alvelin/assets/baidu_icon.png");
			// Also kept in tempDrawable until showImage's posted setter clears it.
			tempDrawable = new BitmapDrawable(is);
			d = tempDrawable;
		}    
		return d;

	}  

	
	/**
	 * Builds the click-log URL from baiduAd and the four fields, then sends a GET with 10000 ms
	 * connect and read timeouts and logs the status line. The fields are reset whether or not the
	 * request succeeded.
	 */
	public static class PingBaiduUrlRunnable implements Runnable {
		
		public PingBaiduUrlRunnable() { }

		@Override
		public void run() {
			String baiduURL = AdRequest.getClicklogUrl(baiduAd, baiduImp, baiduClick1, baiduClick2, baiduClick3);
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(baiduURL);
	
			try {
				HttpResponse response = httpClient.execute(httpGet);
				Log.d("Baidu",response.getStatusLine().toString());
			} catch (ClientProtocolException e) {
				Log.e(AlveLinUtil.ALVELIN, "Caught ClientProtocolException in PingBaiduUrlRunnable", e);
			} catch (IOException e) {
				Log.e(AlveLinUtil.ALVELIN, "Caught IOException in PingBaiduUrlRunnable", e);
			}
			// Runs after both success and the caught errors, releasing the client's connections.
			httpClient.getConnectionManager().shutdown();
			
			// Resetting even after a failed request means each set of values is sent at most once.
			baiduImp = 0;
			baiduClick1 = 0;
			baiduClick2 = 0;
			baiduClick3 = 0;
		}
	}

	
	@Override
	public void finish() {
		Log.d(AlveLinUtil.ALVELIN, "Baidu Finished");
	}
	@Override
	public void click() {
		// Guards against a click before any ad has been displayed, or on an ad without a link.
		if (baiduAd == null || baiduAd.getClickURL() == null) {
			Log.w(AlveLinUtil.ALVELIN, "In onInterceptTouchEvent(), but baiduAd or baiduAd.link is null");
			return;
		}
		
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		Context context = alveLinLayout.activityReference.get();
		alveLinLayout.countClick();
		
		// PHONE sets click2, DOWNLOAD sets click3 and any other type sets click1. The other fields
		// keep their values until the ping resets them.
		if (baiduAd.getClickType() == ClickType.PHONE) {
			baiduClick2 = 1;
		} else if (baiduAd.getClickType() == ClickType.DOWNLOAD) {
			baiduClick3 = 1;
		} else {
			baiduClick1 = 1;
		}
	
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(baiduAd.getClickURL()));
		// Opens the click URL with ACTION_VIEW in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
