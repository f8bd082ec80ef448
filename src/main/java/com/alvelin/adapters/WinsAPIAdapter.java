/*
 * Fetches a banner ad over HTTP on the layout's scheduler, shows it on the layout's handler and
 * reports clicks back to the same service. handle() schedules FetchWinsADRunnable, which calls
 * getWinsAD to send an encrypted JSON request and parseWinsADJsonString to turn the decrypted
 * reply into the winsAD field. A null result rolls over to the next network; otherwise
 * DisplayWinsADRunnable calls displayWinsAD to add a WebView. click() opens the ad's first link
 * and starts a PingWinsADUrlRunnable thread that posts a click report and retries through the
 * shared index counter. The winsAD field is written by the fetch thread and read later by the
 * display and click paths.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.alvelin.AlveLinLayout;
import com.alvelin.encryption.CryptUtils;
import com.alvelin.obj.Ration;
import com.alvelin.obj.WinsAD;
import com.alvelin.util.AlveLinUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the implementation of the AlveLinAdapter for WinsAD.
 * 
 * The index counter is static so that all PingWinsADUrlRunnable instances
 * share and increment the same retry count; each click starts it again.
 */
public class WinsAPIAdapter extends AlveLinAdapter {


	/**
	 * Runs from 0 to 3: both retry paths increment it only while it is below 3, so one reset
	 * allows at most three retries.
	 */
	private static int index = 0;
	/**
	 * Assigned by FetchWinsADRunnable on the scheduler thread and read by displayWinsAD and
	 * click(); it is overwritten with null whenever a fetch fails.
	 */
	private WinsAD winsAD = null;

	public WinsAPIAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		super(alveLinLayout, ration);
	}

	@Override
	public void handle() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) return;
		
		// A delay of zero runs the fetch as soon as the scheduler is free, so the network call
		// never runs on the caller's thread.
		alveLinLayout.scheduler.schedule(new FetchWinsADRunnable(this, ration), 0, TimeUnit.SECONDS);
	}

	/**
	 * Private inner class for fetching the WinsADView.
	 * 
	 * 
	 */
	private static class FetchWinsADRunnable implements Runnable {

		private WinsAPIAdapter winsADAdapter;
		private Ration ration;

		public FetchWinsADRunnable(WinsAPIAdapter winsADAdapter, Ration ration) {
			this.winsADAdapter = winsADAdapter;
			this.ration = ration;
		}

		@Override
		public void run() {
			AlveLinLayout alveLinLayout = winsADAdapter.alveLinLayoutReference.get();
			if (alveLinLayout == null) return;
			
			// getWinsAD returns null for an I/O failure, a nonzero error code or a malformed
			// reply, so null is the single signal to fall back.
			winsADAdapter.winsAD = getWinsAD(alveLinLayout, ration.key);

			if (winsADAdapter.winsAD == null) {
				alveLinLayout.rollover();
			} else {
				// Display work is handed to the layout's handler instead of being done on this
				// scheduler thread.
				alveLinLayout.handler.post(new DisplayWinsADRunnable(winsADAdapter));
			}
		}
	}

	/**
	 * Reached only through DisplayWinsADRunnable after a successful fetch, so it relies on winsAD
	 * being non-null. It renders the ad as a one-image HTML page in a WebView rather than using
	 * the downloaded Drawable.
	 */
	public void displayWinsAD() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) return;
		Activity activity = alveLinLayout.activityReference.get();
		if (activity == null) return;
		
		//for Banner
		double density = AlveLinUtil.getDensity(activity);
        // The view height is 50 converted to screen pixels for this density, while the img tag
        // below stays fixed at 320 by 50.
        double px_height = AlveLinUtil.convertToScreenPixels(50, density);
		Log.d(AlveLinUtil.ALVELIN, "Serving WinsAD type: banner");
		WebView winsADView = new WebView(activity);
		RelativeLayout.LayoutParams winsADViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, (int)px_height);
		alveLinLayout.addView(winsADView, winsADViewParams);

		// imageLink is HTML-escaped so quotes or angle brackets cannot end the src attribute
		// early; a null link becomes an empty src.
		String data = "<body style=\"padding:0; margin:0\">" 
				+ "<img src=\"" + TextUtils.htmlEncode(winsAD.imageLink == null ? "" : winsAD.imageLink) + "\" width=320 height=50 border=0 align=\"middle\" />"
				+ "</body>";
		winsADView.loadData(data, "text/html", "UTF-8");
		winsADView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		alveLinLayout.pushSubView(winsADView, 52);
		// The Drawable fetched during parsing is dropped here, because the WebView loads the image
		// itself from imageLink.
		winsAD.image = null;
		// Success sequence: the rollover state is reset before the next rotation is scheduled.
		alveLinLayout.alveLinManager.resetRollover();
		alveLinLayout.rotateThreadedDelayed();
	}

	/**
	 * Requests an ad from WinsAD and parses the encrypted response.
	 * 
	 * 
	 */
	private static WinsAD getWinsAD(AlveLinLayout alveLinLayout, String key) {
		// Build.VERSION.SDK is the API level as a string; it is parsed here and sent back below as
		// a string.
		int ver = Integer.parseInt(Build.VERSION.SDK);
		try {
			JSONObject winsADJson = new JSONObject();
			try {
				winsADJson.put("os", alveLinLayout.alveLinManager.os);
				winsADJson.put("devid", alveLinLayout.alveLinManager.deviceIDHash);
				winsADJson.put("appkey", key);
				winsADJson.put("width", String.valueOf(alveLinLayout.alveLinManager.width));
				winsADJson.put("height", String.valueOf(alveLinLayout.alveLinManager.height));
				winsADJson.put("deviceosversion", String.valueOf(ver));
				winsADJson.put("version", "1.3");
				winsADJson.put("devicename", alveLinLayout.alveLinManager.deviceName);
				winsADJson.put("PartnerID", "mogo001");
			} catch (JSONException e) {
				Log.e(AlveLinUtil.ALVELIN, "getWinsAD()", e);
			}
			URL url = new URL("http://api.winsmedia.net/webviewAdReq");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type",
					"application/x-www-form-urlencoded");
			// The app key is sent in a header and also used, through CryptUtils.getString, as the
			// key that encrypts the body and decrypts the reply.
			conn.addRequestProperty("appkey", key);
			// A connect or read timeout of 10 seconds throws an IOException, which makes this
			// method return null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn
					.getOutputStream()));

			// The body is only the encrypted JSON text, with no form field names.
			String encryptResult = CryptUtils.encrypt(winsADJson.toString(),
					CryptUtils.getString(key), false);
			out.write(encryptResult);
			// Closing the writer flushes the body; getInputStream then completes the request and
			// reads the reply.
			out.close();

			InputStream in = conn.getInputStream();

			String jsonString = CryptUtils.decrypt(alveLinLayout.alveLinManager.convertStreamToString(in),
					CryptUtils.getString(key), false);
			// JSON errors are handled inside parseWinsADJsonString, so only I/O failures reach the
			// catch below.
			return parseWinsADJsonString(jsonString);
		} catch (IOException e) {
			Log.e(AlveLinUtil.ALVELIN, "Caught IOException in WinsAD", e);

		}
		return null;
	}

	/*
	 * parseWinsADJsonString for parse json string of content of AD requirement
	 */
	private static WinsAD parseWinsADJsonString(String jsonString) {
		WinsAD winsAD = new WinsAD();
		try {
			JSONObject result = new JSONObject(jsonString);
			// Only errorcode "0" yields an ad; any other code logs errormsg and returns null.
			if (result.getString("errorcode").equals("0")) {
				winsAD.adid = result.getString("adid");
				winsAD.pushString = result.getString("pushstring");
				winsAD.refreshTime = Integer.valueOf(result
						.getString("refreshtime"));
				try {
					winsAD.showType = result
							.getInt("showtype");
				} catch (Exception e) {
					winsAD.showType = 2;
				}
				JSONArray typeValueArray = result.getJSONArray("typevalue");
				winsAD.clickType = Integer.valueOf(result
						.getString("clicktype"));
				// Links are kept in reply order; click() opens only element 0.
				winsAD.typeValue = new ArrayList<String>();
				for (int i = 0; i < typeValueArray.length(); i++) {
					winsAD.typeValue.add(typeValueArray.getString(i));
				}
				// Only showType 1 carries size and image; fetchImage downloads the image on this
				// scheduler thread before the ad is returned.
				if (winsAD.showType == 1) {
					winsAD.width = Integer.valueOf(result
							.getString("width"));
					winsAD.height = Integer.valueOf(result
							.getString("height"));
					winsAD.imageLink= result.getString("image");
					winsAD.image = fetchImage(winsAD.imageLink);
				}
			} else {
				Log
						.w(AlveLinUtil.ALVELIN, result
								.getString("errormsg"));
				return null;
			}
		} catch (JSONException e) {
			Log.w(AlveLinUtil.ALVELIN, "No WinsAD Ad Show",e);
			return null;
		}
		return winsAD;
	}

	/**
	 * Thread for pinging WinsAD.
	 * 
	 * 
	 */
	private class PingWinsADUrlRunnable implements Runnable {
		/**
		 * As a non-static inner class it reads the enclosing adapter's winsAD when it runs, so the
		 * reported adid is that of the ad current at that moment.
		 */
		private AlveLinLayout alveLinLayout;
		private String key;

		public PingWinsADUrlRunnable(AlveLinLayout alveLinLayout, String key) {
			this.alveLinLayout = alveLinLayout;
			this.key = key;
		}

		@Override
		public void run() {
			try {
				JSONObject winsADClickJson = new JSONObject();
				winsADClickJson.put("devid", alveLinLayout.alveLinManager.deviceIDHash);
				winsADClickJson.put("adid", winsAD.adid);
				winsADClickJson.put("type", "0");
				winsADClickJson.put("PartnerID", "mogo001");

				URL url = new URL("http://api.winsmedia.net/webviewAdClick");
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("content-type",
						"application/x-www-form-urlencoded");
				conn.addRequestProperty("appkey", key);
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				BufferedWriter out = new BufferedWriter(
						new OutputStreamWriter(conn.getOutputStream()));

				String encryptResult = CryptUtils.encrypt(winsADClickJson
						.toString(), CryptUtils.getString(key), false);
				out.write(encryptResult);
				out.close();

				InputStream in = conn.getInputStream();

				String jsonString = CryptUtils.decrypt(alveLinLayout.alveLinManager
						.convertStreamToString(in), CryptUtils.getString(key),
						false);

				// A reply with a nonzero errorcode starts another attempt on a new thread inside
				// parseWinsADClickJsonString.
				parseWinsADClickJsonString(jsonString, key, alveLinLayout);
			} catch (Exception e) {
				Log.e(AlveLinUtil.ALVELIN, "PingWinsADUrlRunnable", e);
				// Any exception retries by calling run() again on the same thread. Both retry
				// paths share index, so starting from 0 at most four requests go out, at index 0,
				// 1, 2 and 3.
				if (index < 3) {
					index++;
					run();
				}
			}
		}

	}

	private void parseWinsADClickJsonString(String jsonString,
			String key, AlveLinLayout alveLinLayout) {
		try {
			JSONObject result = new JSONObject(jsonString);
			// Only errorcode "0" counts as a reported click; anything else starts a fresh thread
			// while the shared counter allows.
			if (!result.getString("errorcode").equals("0")) {
				if (index < 3) {
					index++;
					(new Thread(new PingWinsADUrlRunnable(alveLinLayout, key)))
							.start();
				}
			}
		} catch (JSONException e) {
			Log.e(AlveLinUtil.ALVELIN, "parseWinsADClickJsonString", e);
		}
	}

	/**
	 * Any failure to open, read or decode the image is logged and returns null, so a missing image
	 * never fails the parse.
	 */
	private static Drawable fetchImage(String url) {
		Drawable d = null;
		try {
			URL aURL = new URL(url);
			InputStream is = (InputStream) aURL.getContent();
			d = Drawable.createFromStream(is, "src");
			is.close();
		} catch (Exception e) {
			Log.w(AlveLinUtil.ALVELIN, "Unable to fetchImage(): ",e);
		}
		return d;
	}

	@Override
	public void finish() {
		Log.d(AlveLinUtil.ALVELIN, "WinsAD Finished");
	}

	@Override
	public void click() {
		// Assumes a fetch has succeeded, so winsAD and its typeValue list are set; only showType 1
		// ads open a link.
		if (winsAD.typeValue.size() > 0) {
			if (winsAD.showType == 1) {
				AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
				Context context = alveLinLayout.activityReference.get();
				// The click is counted before the browser intent is started.
				alveLinLayout.countClick();
				Intent intent = new Intent("android.intent.action.VIEW", Uri
						.parse(winsAD.typeValue.get(0)));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				// index is reset before the report thread starts, so each click gets its own
				// budget of three retries.
				index = 0;
				(new Thread(new PingWinsADUrlRunnable(alveLinLayout,
						ration.key))).start();
			}
		} else {
			Log.w(AlveLinUtil.ALVELIN,
				"In onInterceptTouchEvent(), but custom or custom.link is null");
		}
		
	}

	/**
	 * Private inner class for displaying the WinsADView.
	 * 
	 * 
	 */
	private static class DisplayWinsADRunnable implements Runnable {

		private WinsAPIAdapter winsADAdapter;

		public DisplayWinsADRunnable(WinsAPIAdapter winsADAdapter) {
			this.winsADAdapter = winsADAdapter;
		}

		@Override
		public void run() {
			// Runs on the layout's handler, where handle() arranged for display to happen.
			winsADAdapter.displayWinsAD();
		}
	}

}
