/*
 * Reports a one-time action for an app id to a remote endpoint, keyed by an MD5 hex of the device
 * identifier. action stores the context and id in static fields and derives the identifier: the
 * IMEI when READ_PHONE_STATE is granted, otherwise the Wi-Fi MAC. It picks a starting server and
 * starts a background thread only while the stored is_aciton flag is still true. The thread sends
 * HTTP GETs, rotating through the four URLs on failure, and clears the flag after a 200 response
 * with a body, so later calls skip the request. All state is static and shared between calls and
 * the thread.
 */
package com.alvelin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AdsMOGOAction {

	private static final String ADSMOGO = "AdsMogo Action SDK";
	private static final String urlAction0 = "http://cfg0.adconfig.example/Action.ashx?cid=%s&uid=%s";
	private static final String urlAction1 = "http://cfg1.adconfig.example/Action.ashx?cid=%s&uid=%s";
	private static final String urlAction2 = "http://cfg2.adconfig.example/Action.ashx?cid=%s&uid=%s";
	private static final String urlAction3 = "http://cfg3.adconfig.example/Action.ashx?cid=%s&uid=%s";
	private static final String[] urlAction = new String[]{urlAction0, urlAction1, urlAction2, urlAction3};

	/**
	 * Counts failed requests; it is never reset, so a later thread in the same process continues
	 * from the earlier count.
	 */
	private static int attempts = 0;
	private static int urlIndex = 0;
	private static Context con;
	private static String pid;
	private static String deviceIDHash = "";
	private static final int TIMEOUT_TIME = 1000 * 30;
	/**
	 * Stays true once the loop ends, so a second thread started in the same process exits at once
	 * without sending.
	 */
	private static boolean isSend = false;
	
	public static void action(Context context, String adsMogoAppId){
		con = context;
		pid = adsMogoAppId;
		deviceIDHash = getDeviceID(context);
		deviceIDHash = convertToHex(deviceIDHash);
		// The starting server is 0, 1 or 2 because Math.random() is below 1; failures then advance
		// modulo 4, e.g. 2, 3, 0, 1.
		urlIndex = (int)(Math.random() * 3);
		
		SharedPreferences prefs = context.getSharedPreferences(ADSMOGO, Context.MODE_PRIVATE);
		// Defaults to true so the first launch sends; only a successful request stores false, and
		// that persists across launches.
		if (prefs.getBoolean("is_aciton", true)) {
			new Thread(actionRunnable).start();
		}
	}
	
	private static Runnable actionRunnable = new Runnable() {
		@Override
		public void run() {
			// At most four attempts: attempts reaches 4 after the fourth failure, which ends the
			// loop.
			while(!isSend){
				try {
					HttpParams params = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_TIME);
					HttpConnectionParams.setSoTimeout(params, TIMEOUT_TIME);
					HttpClient httpClient = new DefaultHttpClient(params);
					
					// Fills cid with the app id and uid with the hashed device identifier.
					String url = String.format(urlAction[urlIndex], pid, deviceIDHash);
	
					HttpGet httpGet = new HttpGet(url);
					
					HttpResponse httpResponse = httpClient.execute(httpGet);
					
					HttpEntity entity = httpResponse.getEntity();
					// A response without an entity leaves isSend false, so it is counted as a
					// failure below.
					if (entity != null) {
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							isSend = true;
							SharedPreferences prefs = con.getSharedPreferences(ADSMOGO, Context.MODE_PRIVATE);
							Editor editor = prefs.edit();
							editor.putBoolean("is_aciton", false);
							editor.commit();
						}else{
							isSend = false;
						}
					}
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					isSend = false;
					Log.i(ADSMOGO, "Caught ClientProtocolException in actionRunnable()", e);
				}
				if (!isSend) {
					urlIndex = (urlIndex + 1) % 4;
					attempts++;
					// Forcing isSend true is how the loop gives up; the stored flag stays true, so
					// the next launch tries again.
					if (attempts > 3) {
						isSend = true;
					}
				}
			}
		}
	};
	
	/**
	 * Returns the lowercase 32-character hex MD5 of the string's default-charset bytes; a null or
	 * empty string yields an empty string.
	 */
	public static String convertToHex(String data) {
		try {
			if (!TextUtils.isEmpty(data) && !data.equals("000000000000000")) {
				byte[] buf = data.getBytes();
				MessageDigest md = MessageDigest.getInstance("MD5");
				buf = md.digest(buf);
				StringBuffer sb = new StringBuffer();
				for (int offset = 0; offset < buf.length; offset++) {
					int i = buf[offset];
					// Bytes are signed, so -1 becomes 255 and prints as ff; values below 16 get a
					// leading zero so each byte is two digits, e.g. 10 gives 0a.
					if (i < 0)
						i += 256;
					if (i < 16)
						sb.append("0");
					sb.append(Integer.toHexString(i));
				}
				return sb.toString();
			}else if (!TextUtils.isEmpty(data) && data.equals("000000000000000")) {
				// an all-zero IMEI is not hashed but doubled and padded to 32 characters
				return data+data+"00";
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Any exception or empty result from telephony falls back to the Wi-Fi MAC, and to an empty
	 * string if that is null, so the result is never null.
	 */
	public static String getDeviceID(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String id = "";
		try {
			if (isPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
				id = tm.getDeviceId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(id)) {
			Log.w(ADSMOGO, "No IMEI");
			id = getIDByMAC(context);
			if (id == null) {
				Log.w(ADSMOGO, "Failed to take mac as IMEI");
				id = "";
			}
		}
		return id;
	}
	
	public static boolean isPermission(Context context, String permission)
	 {
	 	PackageManager packageManager = context.getPackageManager();
	 	return packageManager.checkPermission(permission,context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	 }
	
	/**
	 * Returns null when the Wi-Fi service or its permission is unavailable, because any exception
	 * is logged and swallowed.
	 */
	private static String getIDByMAC(Context context) {
		String result = null;
		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			result = wifiInfo.getMacAddress();
		} catch (Exception e) {
			Log.i(ADSMOGO,
					"Could not read MAC, forget to include ACCESS_WIFI_STATE permission?",
					e);
		}
		return result;
	}
}
