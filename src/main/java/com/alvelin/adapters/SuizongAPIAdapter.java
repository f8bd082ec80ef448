/*
 * Fetches a banner ad as HTML over HTTP and shows it in a WebView inside the layout. handle()
 * schedules FetchSuizongADRunnable on the layout's scheduler, and its background run calls
 * requestSuizongAD. That method makes up to three POSTs in a fixed order: the ad request, the body
 * fetch, then the impression report, each signed with pcheck and icheck headers. httpRequest
 * writes every result into the shared suizongAD object, and its status field decides between
 * rollover and posting DisplaySuizongADRunnable to the UI handler. Every request opens the static
 * url field, so url must be assigned just before each httpRequest call.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.alvelin.AlveLinLayout;
import com.alvelin.encryption.MD5;
import com.alvelin.encryption.SHA1;
import com.alvelin.obj.Ration;
import com.alvelin.obj.SuizongAD;
import com.alvelin.util.AlveLinUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class SuizongAPIAdapter extends AlveLinAdapter {
	/**
	 * Character buffer size for the reader that collects the ad body in httpRequest's "getbody"
	 * branch.
	 */
	public static final int CONTENT_BUF_SIZE = 4096;
	private AlveLinLayout alveLinLayout;
	private SuizongAD suizongAD;
	/**
	 * Appended to each pcheck before MD5 hashing to form the icheck header; the same value is used
	 * for the request, body, impression and click calls.
	 */
	private String serial_key = "YOUR_SERIAL_KEY";
	private double density;
	/**
	 * Banner height in screen pixels, from converting 50 with the device density in handle();
	 * displaySuizongAD uses it as the WebView height.
	 */
	private double px50;
	final static String API = "http://api.suizong.com/mobile/";
	/**
	 * Static, so it is shared by every instance and thread: createConnection opens whatever value
	 * it holds at call time, which is why each caller assigns it immediately before httpRequest.
	 */
	private static String url = "";
	/**
	 * Static cache of the device address, filled by requestSuizongAD the first time it is empty
	 * and reused by later requests in the same process.
	 */
	public static String ip;

	public SuizongAPIAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		super(alveLinLayout, ration);
	}

	@Override
	public void handle() {
		alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) {
			return;
		} else {
			// A new result holder for every cycle, so adid, status and body data from the previous
			// ad do not carry into this request.
			suizongAD = new SuizongAD();
			density = AlveLinUtil.density;
			px50 = AlveLinUtil.convertToScreenPixels(50, density);
			// Zero delay; all network I/O happens later in FetchSuizongADRunnable.run on the
			// scheduler's thread, so handle() returns without blocking.
			alveLinLayout.scheduler.schedule(new FetchSuizongADRunnable(this,
					ration), 0, TimeUnit.SECONDS);
		}
	}

	/**
	 * Reached through DisplaySuizongADRunnable on the handler's thread after both the request and
	 * body steps returned status "1". The WebView fills the width and is px50 high, and it loads
	 * the downloaded HTML with the ad server as base URL so relative links in the markup resolve
	 * against it.
	 */
	public void displaySuizongAD() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null)
			return;
		Activity activity = alveLinLayout.activityReference.get();
		if (activity == null)
			return;
		Log.d(AlveLinUtil.ALVELIN, "Serving SuizongAD type: banner");
		WebView bannerView = new WebView(activity);
		RelativeLayout.LayoutParams bannerViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, (int) px50);
		alveLinLayout.addView(bannerView, bannerViewParams);
		bannerView.getSettings().setJavaScriptEnabled(true);
		bannerView.loadDataWithBaseURL("http://api.suizong.com/mobile",
				suizongAD.data, "text/html", "UTF-8", null);

		bannerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// After the view is handed to the layout, the rollover state is reset and
		// rotateThreadedDelayed schedules the next rotation.
		alveLinLayout.pushSubView(bannerView, 51);
		alveLinLayout.alveLinManager.resetRollover();
		alveLinLayout.rotateThreadedDelayed();
	}

	/**
	 * Runs on the scheduler thread and blocks it through the request and body steps. Any status
	 * other than "1" after a step calls rollover and stops. The impression step runs only when
	 * both earlier steps succeeded, and it is sent on its own thread.
	 */
	private void requestSuizongAD(AlveLinLayout alveLinLayout, String appKey) {
		try {
			// getLocalIPAddress returns "" when no address is found, so an empty result is looked
			// up again on the next request.
			if (TextUtils.isEmpty(ip))
				ip = getLocalIPAddress();
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("appkey", appKey);
			headers.put("uuid", alveLinLayout.alveLinManager.deviceIDHash);
			headers.put("client", "2");
			headers.put("ip", ip);
			headers.put("density", density + "");
			headers.put("pw", alveLinLayout.alveLinManager.width + "");
			headers.put("ph", alveLinLayout.alveLinManager.height + "");
			// The requested ad size is fixed at 320 by 50, whatever the screen size sent in pw and
			// ph.
			headers.put("aw", "320");
			headers.put("ah", "50");

			// pcheck is computed before it is added, so it covers only the nine fields above.
			headers.put("pcheck", makePcheck(headers));
			// icheck is MD5 of pcheck plus serial_key; makePcheck is called again on the map that
			// now also holds pcheck, but it reads only its nine named keys, so the digest is the
			// same as the one put just above.
			headers.put(
					"icheck",
					MD5.MD5Encode(makePcheck(headers)
							+ serial_key));

			Log.v("appkey", appKey);
			Log.v("uuid", alveLinLayout.alveLinManager.deviceIDHash);
			Log.v("client", "2");
			Log.v("ip", ip);
			Log.v("density", density + "");
			Log.v("pw", alveLinLayout.alveLinManager.width + "");
			Log.v("ph", alveLinLayout.alveLinManager.height + "");
			Log.v("aw", "320");
			Log.v("ah", "50");

			// Recomputes the same two digests only to log them.
			Log.v("pcheck", makePcheck(headers));
			Log.v("icheck",
					MD5.MD5Encode(makePcheck(headers)
							+ serial_key));

			url = API + "ADServerGetAPI";
			Log.v("url1", url);
			// http request
			httpRequest(headers, "request");
			// httpRequest sets status from the response's status header, or to "2" on a non-200
			// code or any exception, so every failure in this step leads to rollover.
			if (!suizongAD.status.equals("1")) {
				alveLinLayout.rollover();
			} else {
				// get广告html
				HashMap<String, String> bodyHeaders = new HashMap<String, String>();
				// The body request carries adid and updatetime from the first response and is
				// signed with makePcheck4GetBody, the hash of those two values joined.
				bodyHeaders.put("adid", suizongAD.adid);
				bodyHeaders.put("updatetime", suizongAD.updateTime);
				String pcheck = makePcheck4GetBody(bodyHeaders);

				bodyHeaders.put("pcheck", pcheck);
				bodyHeaders.put(
						"icheck",
						MD5.MD5Encode(pcheck
								+ serial_key));

				url = API + "ADServerGetBodyAPI";
				Log.v("url2", url);

				// In the "getbody" branch httpRequest only appends to suizongAD.data and changes
				// status only on failure, so a "1" here still means the first step succeeded and
				// the body download did not fail.
				httpRequest(bodyHeaders, "getbody");
				if (!suizongAD.status.equals("1")) {
					alveLinLayout.rollover();
					return;
				}

				// 统计展示
				final HashMap<String, String> impsHeaders = new HashMap<String, String>();
				// The impression report is signed with makePcheck4Show; only adid and updatetime
				// are in this map, so each of its other nine keys appends the text "null" through
				// StringBuffer.append.
				impsHeaders.put("adid", suizongAD.adid);
				impsHeaders.put("updatetime", suizongAD.updateTime);
				String impsPcheck = makePcheck4Show(impsHeaders);
				impsHeaders.put("pcheck", impsPcheck);
				impsHeaders.put(
						"icheck",
						MD5.MD5Encode(impsPcheck
								+ serial_key));

				url = API + "ADServerShowAPI";
				Log.v("url3", url);

				// Sent on a separate thread so this method can return and the fetch runnable can
				// post the display without waiting on the report.
				new Thread() {
					public void run() {
						httpRequest(impsHeaders, "imps");
					}
				}.start();
			}

		} catch (Exception e) {

		}
	}

	@Override
	public void finish() {
		Log.d(AlveLinUtil.ALVELIN, "SuizongAD Finished");
	}

	@Override
	public void click() {
		// Builds the click report the same way as the impression report: adid, updatetime, a
		// makePcheck4Show digest and its icheck.
		final HashMap<String, String> clickHeaders = new HashMap<String, String>();
		clickHeaders.put("adid", suizongAD.adid);
		clickHeaders.put("updatetime", suizongAD.updateTime);
		String clickPcheck = makePcheck4Show(clickHeaders);
		clickHeaders.put("pcheck", clickPcheck);
		clickHeaders.put("icheck", MD5.MD5Encode(clickPcheck
				+ serial_key));
		url = API + "ADServerClickAPI";
		Log.v("url4", url);
		// The report runs on a new thread, while countClick below records the click at once,
		// whatever the server later answers.
		new Thread() {
			public void run() {

				// httpRequest has no branch for "click", so only the HTTP 200 check applies and
				// the response is otherwise ignored.
				httpRequest(clickHeaders, "click");

			}
		}.start();
		alveLinLayout.countClick();
	}

	/**
	 * Posted to the layout's handler so that displaySuizongAD, which creates and adds views, runs
	 * on that handler's thread rather than the scheduler thread.
	 */
	private class DisplaySuizongADRunnable implements Runnable {

		private SuizongAPIAdapter suizongADAdapter;

		public DisplaySuizongADRunnable(SuizongAPIAdapter suizongADAdapter) {
			this.suizongADAdapter = suizongADAdapter;
		}

		public void run() {
			suizongADAdapter.displaySuizongAD();
		}
	}

	private class FetchSuizongADRunnable implements Runnable {

		private SuizongAPIAdapter suizongADAdapter;
		/**
		 * Kept so its key can be sent as the appkey header.
		 */
		private Ration ration;

		public FetchSuizongADRunnable(SuizongAPIAdapter suizongADAdapter,
				Ration ration) {
			this.suizongADAdapter = suizongADAdapter;
			this.ration = ration;
		}

		public void run() {
			AlveLinLayout alveLinLayout = suizongADAdapter.alveLinLayoutReference
					.get();
			if (alveLinLayout == null)
				return;

			// Blocks until the request and body steps finish or fail.
			requestSuizongAD(alveLinLayout, ration.key);

			// The banner is shown only if status is still "1", meaning both the request and body
			// steps succeeded; on failure requestSuizongAD has already called rollover.
			if (suizongAD.status.equals("1")) {
				alveLinLayout.handler.post(new DisplaySuizongADRunnable(
						suizongADAdapter));
			}
		}
	}

	/**
	 * Walks every interface in enumeration order and returns the first non-loopback address, which
	 * can be IPv4 or IPv6. Returns "" when there is none or a SocketException is thrown.
	 */
	private String getLocalIPAddress() {
		try {
			for (Enumeration<NetworkInterface> interfaceEnumeration = NetworkInterface
					.getNetworkInterfaces(); interfaceEnumeration
					.hasMoreElements();) {
				NetworkInterface intf = interfaceEnumeration.nextElement();
				for (Enumeration<InetAddress> enumIPAddr = intf
						.getInetAddresses(); enumIPAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIPAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("Error", ex.toString());
		}
		return "";
	}

	/**
	 * 网络数据请求
	 * 
	 * @param headers
	 *            请求头数据
	 * @param content
	 *            请求内容
	 */

	private void httpRequest(HashMap<String, String> headers,
			final String content) {
		// content is both the POST body and the selector for how the response is read: "request"
		// reads ad fields from response headers, "getbody" reads the body as HTML, and "imps"
		// checks the result header. Any other value only has its response code checked.
		HttpURLConnection httpcon = null;
		InputStream in = null;
		BufferedReader reader = null;
		boolean flag = false;
		BufferedWriter bw = null;
		try {
			// POST with input and output enabled, caches and redirects off, and 30-second connect
			// and read timeouts. createConnection has already written content as the body when it
			// returns.
			httpcon = createConnection(headers, content, "POST", true, true,
					false, false, 30000, 30000);
			int resCode = httpcon.getResponseCode();
			Log.v("responseCode", resCode + "");
			// A non-200 code sets status to "2" for every kind of call, including impression and
			// click reports.
			if (HttpURLConnection.HTTP_OK != resCode) {
				suizongAD.status = "2";
				return;
			}

			if (content.equals("request")) {

				Log.v("status", suizongAD.status);

				// status comes from a response header, not the body; if the header is missing the
				// equals call below throws and the catch sets status to "2".
				suizongAD.status = httpcon.getHeaderField("status");
				if (suizongAD.status.equals("1")) {
					suizongAD.adid = httpcon.getHeaderField("adid");
					suizongAD.updateTime = httpcon.getHeaderField("updatetime");
					suizongAD.awidth = httpcon.getHeaderField("width");
					suizongAD.aheight = httpcon.getHeaderField("height");
					suizongAD.refreshTime = httpcon.getHeaderField("refresh");
					suizongAD.impURL = httpcon.getHeaderField("imps_url");
					suizongAD.clickURL = httpcon.getHeaderField("click_url");
					suizongAD.priceType = httpcon.getHeaderField("price_type");
					suizongAD.price = httpcon.getHeaderField("price");

					Log.v("adid", suizongAD.adid);
					Log.v("updateTime", suizongAD.updateTime);
					Log.v("awidth", suizongAD.awidth);
					Log.v("aheight", suizongAD.aheight);
					Log.v("refreshTime", suizongAD.refreshTime);
					Log.v("impURL", suizongAD.impURL);
					Log.v("clickURL", suizongAD.clickURL);
					Log.v("priceType", suizongAD.priceType);
					Log.v("price", suizongAD.price);

				} else {
					suizongAD.msg = httpcon.getHeaderField("msg");
					Log.v("msg", suizongAD.msg);
				}
				return;
			} else if (content.equals("getbody")) {

				in = httpcon.getInputStream();
				reader = new BufferedReader(new InputStreamReader(in),
						CONTENT_BUF_SIZE);
				String line;

				while ((line = reader.readLine()) != null) {

					// Each line is appended without its line break, with every "%20" turned into a
					// space.
					suizongAD.data += line.replace("%20", " ");
				}

				Log.v("data", suizongAD.data);
				return;
			} else if (content.equals("imps")) {

				Log.v("imps_result", httpcon.getHeaderField("result"));
				// The impression is counted locally only when the server's result header is "1".
				if (httpcon.getHeaderField("result").equals("1")) {
					Log.v("统计展示", "统计展示");
					alveLinLayout.countImpAd();
				}

				return;
			}

		} catch (Exception e) {
			// Any exception, a timeout included, sets status to "2" so requestSuizongAD rolls
			// over.
			suizongAD.status = "2";
			Log.e("httpRequest", "httpRequest", e);
		} finally {

			if (null != reader) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (flag) {
				try {
					bw.flush();
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != httpcon) {
				httpcon.disconnect();
			}
		}
	}

	/**
	 * 建立 HttpURLConnection 对象
	 * 
	 * @param headers
	 *            请求头数据
	 * @param content
	 *            请求内容
	 * @param method
	 *            POST或GET方式
	 * @param doInput
	 *            是否打开输入流
	 * @param dooutput
	 *            是否打开输出流
	 * @param usecaches
	 *            缓存
	 * @param followRedirects
	 *            重定向
	 * @param connectTimeout
	 *            连接超时
	 * @param readTimeout
	 *            读取超时
	 * 
	 * @return HttpURLConnection对象
	 */

	public static HttpURLConnection createConnection(
			HashMap<String, String> headers, String content, String method,
			boolean doInput, boolean dooutput, boolean usecaches,
			boolean followRedirects, int connectTimeout, int readTimeout)
			throws MalformedURLException, IOException {
		// Opens the static url, not a parameter. Every set call must come before connect(), since
		// HttpURLConnection rejects them once connected. The body is then written with
		// content.getBytes(), which uses the platform default charset.
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		connection.setDoInput(doInput);
		connection.setDoOutput(dooutput);
		connection.setRequestMethod(method);
		connection.setUseCaches(usecaches);
		connection.setInstanceFollowRedirects(followRedirects);
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		if ((headers != null) && (!headers.isEmpty())) {
			Iterator<String> ite = headers.keySet().iterator();
			while (ite.hasNext()) {
				String key = ite.next();
				String value = headers.get(key);
				connection.addRequestProperty(key, value);
			}
		}
		connection.connect();
		OutputStream os = connection.getOutputStream();
		os.write(content.getBytes());
		os.flush();
		os.close();
		return connection;
	}

	/**
	 * Hashes adid followed by updatetime, with a missing value treated as empty; for example adid
	 * "12" and updatetime "34" hash the string "1234". Returns null if hashing throws.
	 */
	private String makePcheck4GetBody(HashMap<String, String> headers) {

		StringBuffer strGetBody = null;

		String adid = "";
		String updatetime = "";

		if (headers.get("adid") == null)
			adid = "";
		else
			adid = headers.get("adid");

		if (headers.get("updatetime") == null)
			updatetime = "";
		else
			updatetime = headers.get("updatetime");

		String pcheck = null;
		try {
			strGetBody = new StringBuffer();
			strGetBody.append(adid);
			strGetBody.append(updatetime);
			pcheck = SHA1.SHA(strGetBody.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pcheck;
	}

	/**
	 * Joins appkey, uuid, client, ip, adid, updatetime, pw, ph, density, aw, ah in that order, so
	 * pw and ph come before density here, unlike makePcheck. An absent key appends "null". Returns
	 * null if hashing throws.
	 */
	private String makePcheck4Show(HashMap<String, String> headers) {

		StringBuffer strShow = null;

		String appkey = null;
		String uuid = null;
		String client = null;
		String ip = null;
		String adid = null;
		String updatetime = null;
		String pw = null;
		String ph = null;
		String aw = null;
		String ah = null;
		String density = null;

		appkey = headers.get("appkey");
		uuid = headers.get("uuid");
		client = headers.get("client");
		ip = headers.get("ip");
		adid = headers.get("adid");
		updatetime = headers.get("updatetime");
		density = headers.get("density");
		aw = headers.get("aw");
		ah = headers.get("ah");
		pw = headers.get("pw");
		ph = headers.get("ph");

		String pcheck = null;
		try {
			strShow = new StringBuffer();
			strShow.append(appkey);
			strShow.append(uuid);
			strShow.append(client);
			strShow.append(ip);
			strShow.append(adid);
			strShow.append(updatetime);
			strShow.append(pw);
			strShow.append(ph);
			strShow.append(density);
			strShow.append(aw);
			strShow.append(ah);
			pcheck = SHA1.SHA(strShow.toString());
		} catch (Exception e) {

		}

		return pcheck;
	}

	/**
	 * Joins appkey, uuid, client, ip, density, aw, ah, pw, ph in that order and hashes the result;
	 * changing the order changes the digest. An absent key appends "null", and the method returns
	 * null if hashing throws.
	 */
	private String makePcheck(HashMap<String, String> headers) {

		StringBuffer strPcheck = null;

		String appkey = null;
		String uuid = null;
		String client = null;
		String ip = null;
		String pw = null;
		String ph = null;
		String aw = null;
		String ah = null;
		String density = null;

		appkey = headers.get("appkey");
		uuid = headers.get("uuid");
		client = headers.get("client");
		ip = headers.get("ip");
		density = headers.get("density");
		aw = headers.get("aw");
		ah = headers.get("ah");
		pw = headers.get("pw");
		ph = headers.get("ph");

		String pcheck = null;
		try {
			strPcheck = new StringBuffer();
			strPcheck.append(appkey);
			strPcheck.append(uuid);
			strPcheck.append(client);
			strPcheck.append(ip);
			strPcheck.append(density);
			strPcheck.append(aw);
			strPcheck.append(ah);
			strPcheck.append(pw);
			strPcheck.append(ph);
			pcheck = SHA1.SHA(strPcheck.toString());
		} catch (Exception e) {

		}

		return pcheck;
	}

}
