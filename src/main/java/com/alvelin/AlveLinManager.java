/*
 * Loads an app's mediation configuration and chooses which ad network entry ("ration") to show, by
 * weighted random choice, with the remaining entries walked as rollovers. The configuration can
 * come from the static in-memory table, from SharedPreferences, from a remote server (up to four
 * mirrors, tried in a shuffled rotating order) or from a bundled asset file. Every source goes
 * through parseConfigurationString or parseOfflineConfigurationString, which fill extra,
 * rationsList and fillRationsList. A single-thread scheduler runs the network side tasks:
 * refetching config, uploading stored records, sending device info and reverse geocoding. A
 * configuration must be loaded before getRation or the rollover methods run, because they read
 * extra and the lists; setLocation decides the country segment used in every preference key.
 */
package com.alvelin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.alvelin.obj.Extra;
import com.alvelin.obj.PublicCustom;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one app key and ad type; several fields are static, so they are shared by
 * every instance in the process.
 */
public class AlveLinManager {
	private Extra extra;
	/**
	 * Normal entries, sorted by Ration's natural order; replaced as a whole on each parse and
	 * never containing the ad-first entry.
	 */
	public List<Ration> rationsList;
	/**
	 * Entries from the "bf" array, each with bf set to 1; set to an empty list when the config has
	 * no "bf" array.
	 */
	public List<Ration> fillRationsList;
	/**
	 * Scratch list rebuilt by the improveClick branch of getRandomRation, which then becomes the
	 * rollover source.
	 */
	private List<Ration> tempRationsList = new ArrayList<Ration>();
	/**
	 * Static, so the entry most recently handed out by getRollover is visible across instances.
	 */
	public static Ration lastRation;
	/**
	 * Selects which list the rollover iterator walks; only resetRollover and resetFillRollover
	 * change it.
	 */
	private boolean isFillRationList=false;
	/**
	 * The parse methods sum weights here, but getRandomRation overwrites it with 100 before every
	 * draw, so draws always use a range of 100.
	 */
	private double totalWeight=0;
	/**
	 * isGetInfo becomes true when a fresh config is stored or all mirrors have failed; ifGetInfo
	 * becomes true on any 200 config response and gates the location uploads.
	 */
	public boolean isGetInfo=false;
	public boolean ifGetInfo=false;
	/**
	 * Holds at most one entry, because saveTempConfig clears the table before putting the new
	 * string.
	 */
	public static Hashtable<String, String> tempConfig =new Hashtable<String, String>();
	/**
	 * One thread, so queued tasks run one at a time in the order they were submitted.
	 */
	public final ScheduledExecutorService scheduler = Executors
			.newScheduledThreadPool(1);
	/**
	 * Milliseconds after the stored timestamp before a cached config counts as stale; 30 minutes
	 * unless setConfigExpireTimeout changes it.
	 */
	private static long configExpireTimeout = 30 * 60 * 1000;
	/**
	 * Applied as both connect and socket timeout on the config request.
	 */
	private static final int GETINFO_TIMEOUT_TIME =  10 * 1000;
	private static final int SENDDATA_TIMEOUT_TIME =  20* 1000;
	Iterator<Ration> rollovers;
	/**
	 * isSendLocation lets only one location upload be queued until clear(); isSendData keeps data
	 * uploads from overlapping.
	 */
	public static boolean isSendLocation=false;
	public static boolean isSendData=false;
	/**
	 * Last entry picked by getRandomRation; getRollover uses its type to skip a same-type
	 * neighbour.
	 */
	private Ration randomRation;
	/**
	 * URL_INDEX is the position in URL_INDEXARRAY, which holds the mirror order built in the
	 * constructor.
	 */
	private static int URL_INDEX=0;
	private static int[] URL_INDEXARRAY=new int[4];
	/**
	 * 0 to 3, taken from the screen's shorter side; it selects image size variants in
	 * parsePublicCustomJsonString.
	 */
	public static int pngSize=0;
    private Ration adFirstRation;
    private double latitude;
    private double longitude;
    /**
     * Either "area,locality" from reverse geocoding or empty; when set, it is added to ad
     * requests.
     */
    private static String cityName="";
    private int adType;
    public String keyAlveLin;
    public String deviceIDHash;
    private boolean expressMode;
    private static final String PREFS_STRING_TIMESTAMP = "timestamp";
    private static final String PREFS_STRING_CONFIG = "config";
    private static final String PREFS_STRING_TEMPCONFIG = "tempConfig";
    private static final String PREFS_STRING_GETINFOTIME = "getInfoTime";
    public int width;
	public int height;
	/**
	 * "cn" or "en", the middle segment of every preference and memory-cache key; static, so
	 * setLocation affects all instances.
	 */
	private static String PREFS_STRING_COUNTRY="cn";
	public static int testMode=0;
	private String countryCode;
	//--获取手机信息
    private String packageName;
    private String versionName;
    private int versionCode;
    private String networkType;
	private String operInfo;
	private	String cpuInfo;
	private	String memoryInfo;
    public String os;
    public String deviceName;
	private String screenSize;
	private WeakReference<Context> contextReference;

	/**
	 * Runs on the caller's thread and dereferences the context without a null check, so the
	 * context must be alive during construction.
	 */
	public AlveLinManager(WeakReference<Context> contextReference, String keyAlveLin, int adType,
			boolean expressMode) {
		Log.i(AlveLinUtil.ALVELIN, "Creating alveLinManager...");
		this.contextReference = contextReference;
		this.keyAlveLin = keyAlveLin;
		this.adType = adType;
		this.expressMode = expressMode;
		WindowManager windowManager = (WindowManager)contextReference.get().getSystemService(Context.WINDOW_SERVICE);
		width= windowManager.getDefaultDisplay().getWidth();
		height= windowManager.getDefaultDisplay().getHeight();
		Random random = new Random();
		// nextDouble()*3 truncates to 0, 1 or 2, and each following slot adds one modulo 4; a
		// start of 2 gives the order [2,3,0,1].
		int index=(int) (random.nextDouble() * 3);
		URL_INDEXARRAY[0]=index;
		for(int i=1;i<4;i++){
			index++;
			URL_INDEXARRAY[i]=index%4;}
		// Points AlveLinUtil at the first mirror in the shuffled order before any request is made.
		AlveLinUtil.changeURL(testMode, URL_INDEXARRAY[0]);
		// The shorter side always comes first, so a 480 by 800 screen gives "480*800" in either
		// orientation and pngSize 3; any other short side, such as 720, gives 0.
		if(width>height){
		screenSize=height+"*"+width;
		switch(height)
		{
		case 240:
			pngSize=1;
			break;
		case 320:
			pngSize=2;
			break;
		case 480:
			pngSize=3;
			break;
		default:
			pngSize=0;
			break;
		}
		}
		else{
			screenSize=width+"*"+height;
			switch(width)
			{
			case 240:
				pngSize=1;
				break;
			case 320:
				pngSize=2;
				break;
			case 480:
				pngSize=3;
				break;
			default:
				pngSize=0;
				break;
			}
		}
		WifiManager wifiManager = (WifiManager) contextReference.get().getSystemService(
				Context.WIFI_SERVICE);
		HttpClient httpClient = new DefaultHttpClient();
		try{
	        // With Wi-Fi off, the preferred APN's proxy column is applied as an HTTP proxy on port
	        // 80; any exception, such as a missing permission, is only logged.
	        if (!wifiManager.isWifiEnabled()) {
	            final Uri uri = Uri.parse("content://telephony/carriers/preferapn");
	            Cursor cursor = contextReference.get().getContentResolver().query(uri, null, null, null, null);
	            if (cursor != null) {
	              cursor.moveToNext();
	              String proxyStr = cursor.getString(cursor.getColumnIndex("proxy"));
	              if (proxyStr != null && proxyStr.trim().length() > 0) {
	            	final HttpHost proxy = new HttpHost(proxyStr, 80);
	            	httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
	              }
	              cursor.close();}}
		        }
		    catch (Exception e) {Log.i(AlveLinUtil.ALVELIN, "Not android.permission.ACCESS_WIFI_STATE."); }
		    packageName = contextReference.get().getPackageName();
		    try {
				// Spaces become %20 because versionName is placed into a URL without further
				// encoding; a missing package falls back to "1.0".
				versionName = contextReference.get().getPackageManager().getPackageInfo(packageName, 0).versionName.replace(" ", "%20");
			} catch (PackageManager.NameNotFoundException e) {
				versionName ="1.0";
			}
			try {
				versionCode = contextReference.get().getPackageManager().getPackageInfo(packageName, 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				versionCode=1;
			}
		// If one of these calls throws, the fields after it stay null and are later formatted into
		// the audience URL as "null".
		try {
			networkType = GetUserInfo.getNetworkType(contextReference.get());
			operInfo = GetUserInfo.getOperators(contextReference.get());
			cpuInfo = GetUserInfo.GetCPUInfo();
			memoryInfo= GetUserInfo.getMemoryInfo(contextReference.get());
		} catch (Exception e) {
			Log.w("getPhoneInfo", e.toString());}
		deviceIDHash = GetUserInfo.getDeviceID(contextReference.get());
		// The raw device ID is passed through convertToHex before it is logged or sent.
		deviceIDHash = AlveLinUtil.convertToHex(deviceIDHash);
		// Encoded because both values are inserted directly into request URLs.
		os = URLEncoder.encode(Build.VERSION.RELEASE);
		deviceName=URLEncoder.encode(Build.MODEL);
		Log.d(AlveLinUtil.ALVELIN, "Hashed device ID is: " + deviceIDHash);
		Log.d(AlveLinUtil.ALVELIN, "AdsMOGO SDK Version : 1.1.5");
		Log.i(AlveLinUtil.ALVELIN, "Finished creating alveLinManager");}
		/**
		 * Static, so the new timeout applies to every instance's later expiry checks.
		 */
		public static void setConfigExpireTimeout(long configExpireTimeout) {
		AlveLinManager.configExpireTimeout = configExpireTimeout;}
	    public	Extra getExtra() {return extra;}
	    /**
	     * When the config names an ad-first type and such an entry was parsed, that entry is
	     * always returned and the weighted draw is skipped; extra must already be set by a parse.
	     */
	    public Ration getRation(Ration activeRation) {
		if(extra.adFirst!=0&&adFirstRation!=null){
			return adFirstRation;
		}
		else{
		return getRandomRation(activeRation);}
	}
    /**
     * Draws r in a range of 100 and walks cumulative weights until the sum reaches r; with weights
     * 50, 30, 20 and r = 62.4, the sums are 50 and then 80, so the second entry wins. When the
     * weights total less than r the last entry is returned, and an empty list gives null.
     */
    public Ration getRandomRation(Ration activeRation) {
		Random random = new Random();
		double r;
		double s;
		Ration ration=null;
		totalWeight=100;
		// This branch drops every entry with the active entry's nid and, unless the active entry
		// is a fill entry, appends it last and shrinks the range by its weight. With A(40) active
		// and B(60), r lies below 60, and B's sum of 60 always reaches it, so A is not chosen
		// again.
		if(activeRation!=null&&extra.improveClick!=0&&!isFillRationList){
			s=0;
			tempRationsList.clear();
			for(int i=0;i<rationsList.size();i++)
			{
			if(!rationsList.get(i).nid.equals(activeRation.nid))
				{tempRationsList.add(rationsList.get(i));}}
			if(activeRation.bf!=1)
			{
				s=activeRation.weight;
				tempRationsList.add(activeRation);
			}
			r=random.nextDouble() * (totalWeight-s);
			s=0;
			// The rollover iterator is switched to the rebuilt list here; the other branch leaves
			// the rollover iterator as it was.
			rollovers = tempRationsList.iterator();
			Log.d(AlveLinUtil.ALVELIN, "Dart is <"+r+"> of <"+totalWeight+">");
			for (Iterator<Ration> it = tempRationsList.iterator(); it.hasNext();) {
				ration = it.next();
				s += ration.weight;
				if (s >= r)
					break;
			}
			randomRation = ration;
			return randomRation;
		}
		else{
		r=random.nextDouble() * totalWeight;
		s=0;
		Log.d(AlveLinUtil.ALVELIN, "Dart is <"+r+"> of <"+totalWeight+">");
		Iterator <Ration> it;
		// The fill list is drawn from only after resetFillRollover has switched into fill mode.
		if (isFillRationList())
			it=fillRationsList.iterator();
		else
			it=rationsList.iterator();
		for (; it.hasNext();) {
			ration = it.next();
			s += ration.weight;
			if (s >= r)
				break;
		}
		randomRation = ration;
		return randomRation;}
	    }
    /**
     * Returns the next rollover entry, but if it has the same type as the last random pick, it
     * skips exactly one entry and returns the following one. With a pick of type 5 and rollovers
     * of types [5,7], the call returns the type-7 entry. In fill mode, running out sets
     * fillRListEmpty.
     */
    public Ration getRollover() {
    	if (rollovers==null)
    		return null;
    	if (rollovers.hasNext()) {
    		Ration ration = rollovers.next();
			lastRation = ration;
			if (randomRation==null||randomRation.type!=ration.type)
				return ration;
			else { 
				if (rollovers.hasNext())
					lastRation = ration = rollovers.next();
				else {
					if(isFillRationList)
						fillRListEmpty=true;
					return null;
				}
				return ration;}
    	}
    	if(isFillRationList)
    		fillRListEmpty=true;
    	return null;
    }
   /**
    * Becomes true once fill-mode rollovers are exhausted; both reset methods clear it.
    */
   private boolean fillRListEmpty = false;
    public boolean fillRListEmpty(){
    	return fillRListEmpty;
    }
    /**
     * Needs rationsList from a completed parse, otherwise iterator() is called on null.
     */
    public void resetRollover() {
    	isFillRationList=false;
    	fillRListEmpty=false;
    	rollovers = rationsList.iterator();
     }
    public void resetFillRollover() {
    	isFillRationList=true;
    	fillRListEmpty=false;
    	rollovers = fillRationsList.iterator();
     }
    public boolean isFillRationList(){
    	return isFillRationList;
    }
    /**
     * The ad type chooses the URL template and its arguments; types 45, 27, 48 and 54 have their
     * own templates, and every other type uses the custom one. The request and the image downloads
     * run synchronously on the calling thread. Any I/O failure, a missing entity or a parse
     * failure returns null.
     */
    public PublicCustom getPublicCustom(String nid, int type , int bf) {
		HttpClient httpClient = new DefaultHttpClient();
		String url;
		if(type == 45)
			url = String.format(AlveLinUtil.urlExchange, keyAlveLin, adType,countryCode,deviceIDHash,networkType);
		else if(type == 27)
			url = String.format(AlveLinUtil.urlMogo, keyAlveLin, nid, adType, countryCode, deviceIDHash,networkType,bf);
		else if(type == 48){
			url = String.format(AlveLinUtil.urlPremium, keyAlveLin, nid, deviceIDHash, adType,288, countryCode, networkType);
		}
		else if(type == 54){
			url = String.format(AlveLinUtil.urlRecommend, keyAlveLin, nid, deviceIDHash, adType,288, countryCode, networkType);
		}
		else
			url = String.format(AlveLinUtil.urlCustom, keyAlveLin, nid, deviceIDHash, countryCode, adType);
		// The city is added only after reverse geocoding has produced an "area,locality" value.
		if (!TextUtils.isEmpty(cityName)){
			url += "&area=" + URLEncoder.encode(cityName);}
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			Log.d(AlveLinUtil.ALVELIN, httpResponse.getStatusLine().toString());
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				InputStream inputStream = entity.getContent();
				String jsonString = convertStreamToString(inputStream);
				return parsePublicCustomJsonString(jsonString);
			}
		} catch (ClientProtocolException e) {
			Log.e(AlveLinUtil.ALVELIN, "Caught ClientProtocolException in getAd()", e);
		} catch (IOException e) {
			Log.e(AlveLinUtil.ALVELIN, "Caught IOException in getAd()", e);}
		return null;
	}
    /**
     * Checks sources in order: memory cache, then stored preferences, then the asset file, then
     * the network. A config found in preferences or the asset is used at once, and a network
     * refresh is queued immediately. A memory hit is refetched synchronously only once stale; a
     * missing timestamp reads as -1, so it always counts as stale.
     */
    public void offlineConfigurationPriority() {
		Context context = contextReference.get();
		if (context != null) {
			Log.i(AlveLinUtil.ALVELIN, "Using stored config data");
			String jsonString = tempConfig.get(keyAlveLin+ adType + PREFS_STRING_COUNTRY + PREFS_STRING_TEMPCONFIG);
			SharedPreferences alveLinPrefs = context.getSharedPreferences(
					keyAlveLin, Context.MODE_PRIVATE);
			long timestamp= alveLinPrefs.getLong(
					keyAlveLin + adType + PREFS_STRING_COUNTRY + PREFS_STRING_TIMESTAMP, -1);
			if(TextUtils.isEmpty(jsonString)){
				jsonString = alveLinPrefs.getString(
						keyAlveLin + adType + PREFS_STRING_COUNTRY + PREFS_STRING_CONFIG, "");
			if(TextUtils.isEmpty(jsonString))
			{	boolean readok=readOfflineFile();
			// With no asset file there is nothing to show, so the network fetch runs on this
			// thread instead of being queued.
			if(!readok) {fetchConfig();return;}
			}else
			parseConfigurationString(jsonString);
			scheduler.schedule(getInfoRunnable, 0,
					TimeUnit.SECONDS);
			}else
				{parseConfigurationString(jsonString);
				if (System.currentTimeMillis() >= (timestamp + configExpireTimeout))
				fetchConfig();
				}
		}
	}
    /**
     * Uses only the memory cache; on a miss or expiry it fetches synchronously, and fetchConfig
     * may then fall back to the stored preferences.
     */
    public void getConfigurationPriority() {
		Context context = contextReference.get();
		if (context != null) {
			String jsonString = tempConfig.get(keyAlveLin+ adType + PREFS_STRING_COUNTRY + PREFS_STRING_TEMPCONFIG);
			SharedPreferences alveLinPrefs = context.getSharedPreferences(
					keyAlveLin, Context.MODE_PRIVATE);
			long timestamp= alveLinPrefs.getLong(
					keyAlveLin + adType + PREFS_STRING_COUNTRY + PREFS_STRING_TIMESTAMP, -1);
			if (TextUtils.isEmpty(jsonString)) {
				fetchConfig();
			} else if (System.currentTimeMillis() < (timestamp + configExpireTimeout)) { 
				parseConfigurationString(jsonString);
			}else
				fetchConfig();
		}
	}
	/**
	 * Requests the config from the current mirror. A 200 response with a body other than ["empty"]
	 * is stored with the current time and parsed, and a 200 response also queues the upload of
	 * stored records. Any exception or non-200 status moves on to the next mirror, parsing the
	 * stored config or the asset file first when this is the first mirror.
	 */
	public void fetchConfig() {
		Context context = contextReference.get();
		if (context != null) {
			AlveLinUtil.changeURL(testMode,URL_INDEXARRAY[URL_INDEX]);
			SharedPreferences alveLinPrefs = context.getSharedPreferences(
					keyAlveLin, Context.MODE_PRIVATE);
			boolean getInfoSuccess=true;
			String jsonString="";
			// The stored config is kept as a fallback only on the first mirror outside express
			// mode, so later mirrors fail through searchURL synchronously.
			if(!expressMode&&URL_INDEX==0){
				 jsonString = alveLinPrefs.getString(
						keyAlveLin + adType + PREFS_STRING_COUNTRY + PREFS_STRING_CONFIG, "");}
			String getInfoTime = alveLinPrefs.getString(
					keyAlveLin + adType + PREFS_STRING_COUNTRY + PREFS_STRING_GETINFOTIME, null);
			Log.i(AlveLinUtil.ALVELIN,
						"Stored config info not present or expired, fetching fresh data");
				// Maps adType to the request value: 1 gives 2, 2 to 5 give 8, 6 gives 128, 7 gives
				// 32, and any other value gives 2.
				int adTypeInfo=2;
				if(adType==1)
					adTypeInfo=2;
				else if (adType==2||adType==3||adType==4||adType==5)
					adTypeInfo=8;
				else if (adType==6)
					adTypeInfo=128;
				else if (adType==7)
					adTypeInfo=32;
				String url = String.format(AlveLinUtil.urlConfig, keyAlveLin,288,adTypeInfo,countryCode);				
				// The extra timestamp saved by the last parse is sent back with the request.
				if(!TextUtils.isEmpty(getInfoTime)){
					url +="&timestamp="+getInfoTime.replace(" ", "%20");
				}
				final HttpGet httpGet = new HttpGet(url);
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, GETINFO_TIMEOUT_TIME);
				HttpConnectionParams.setSoTimeout(httpParameters, GETINFO_TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					String config=String.format("Showing Config:\n Mogo_ID: %s\n CountryCode: %s",keyAlveLin,countryCode);
					Log.d(AlveLinUtil.ALVELIN, config);
					Log.d(AlveLinUtil.ALVELIN, httpResponse.getStatusLine().toString());
					HttpEntity entity = httpResponse.getEntity();
					if (entity != null) {
						if(httpResponse.getStatusLine().getStatusCode()==200){
							ifGetInfo=true;
							scheduler.schedule(sendDataRunnable, 0,
									TimeUnit.SECONDS);
							InputStream inputStream = entity.getContent();
							String jsonStr = convertStreamToString(inputStream);
							// Newlines are stripped because convertStreamToString appends one
							// after every line, so a body of ["empty"] arrives as "[\"empty\"]\n".
							boolean ifEmpty = jsonStr.replace("\n", "").equals(
									"[\"empty\"]");
							if (!ifEmpty) {
							jsonString = jsonStr;
							Log.d(AlveLinUtil.ALVELIN, "Prefs{" + keyAlveLin + "}: {"+
									"\""+ PREFS_STRING_CONFIG+ "\": \"" + jsonString+ "\"" + "}");
							SharedPreferences.Editor editor = alveLinPrefs.edit();
							editor.putString(keyAlveLin + adType + PREFS_STRING_COUNTRY
									+ PREFS_STRING_CONFIG, jsonString);
							editor.putLong(keyAlveLin +adType + PREFS_STRING_COUNTRY
									+ PREFS_STRING_TIMESTAMP,
									System.currentTimeMillis());
							editor.commit();
							parseConfigurationString(jsonString);
							isGetInfo=true;
							}				
						else if(!expressMode&&URL_INDEX==0)
							parseConfigurationString(jsonString);
				}else
					getInfoSuccess=false;}
				}catch (Exception e) {
					Log.w(AlveLinUtil.ALVELIN, "Caught Exception in fetchConfig()");
					 getInfoSuccess=false;}
				httpClient.getConnectionManager().shutdown();
			// A null entity leaves getInfoSuccess true, so no mirror switch happens.
			if(!getInfoSuccess){
				// Without a fallback string, searchURL recurses on this thread, at most four
				// mirrors deep; with one, the fallback is parsed and the next mirror is tried on
				// the scheduler.
				if (TextUtils.isEmpty(jsonString)) {
					if(!expressMode&&URL_INDEX==0)
						readOfflineFile();
					searchURL();
				}
				else{
					if(!expressMode&&URL_INDEX==0)
					parseConfigurationString(jsonString);
					scheduler.schedule(searchURLRunnable, 0, TimeUnit.SECONDS);
				}
			}
		}}
	/**
	 * location_on decides whether the city and coordinates go into the upload; the static flag
	 * keeps later calls from queueing again until clear().
	 */
	public void sendLocationData(boolean location_on) {
		if(!isSendLocation){
		scheduler.schedule(new SendLocationRunnable(location_on), 0,
				TimeUnit.SECONDS);
		isSendLocation=true;}
		
	}
	
	/**
	 * The runnable's constructor stores the coordinates in this instance's fields on the calling
	 * thread, before the lookup is queued.
	 */
	public void getCityName(double latitude,double longitude) {
		scheduler.schedule(new GetCityNameRunnable(latitude,longitude), 0,
				TimeUnit.SECONDS);
	}
	/**
	 * Advances to the next mirror and fetches again; after the fourth it marks isGetInfo so that
	 * waiting callers stop, and rewinds to the first position. With the order [1,2,3,0], mirrors
	 * 1, 2, 3 and 0 are tried in turn.
	 */
	private void searchURL() {
		URL_INDEX+=1;
		if(URL_INDEX<4){
			AlveLinUtil.changeURL(testMode,URL_INDEXARRAY[URL_INDEX]);
			fetchConfig();}
		else{
			isGetInfo=true;
			URL_INDEX=0;}
	}
	/**
	 * Appends "\n" after every line, including the last, so "ab" becomes "ab\n". The stream is
	 * always closed, and a read or close failure returns null.
	 */
	public String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is),
				8192);
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			result = sb.toString();
		} catch (IOException e) {
			Log.e(AlveLinUtil.ALVELIN, "Caught IOException in convertStreamToString()", e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.e(AlveLinUtil.ALVELIN, "Caught IOException in convertStreamToString()", e);
				result = null;
			}
		}
		return result;
	}

	/**
	 * The raw string is cached in memory before parsing, even when it then fails to parse.
	 */
	private void parseConfigurationString(String jsonString) {
		saveTempConfig(jsonString);
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
			// extra must be parsed before the rations, because parseRationsJson compares each
			// entry's type with extra.adFirst.
			parseExtraJson(json.getJSONObject("extra"));
			parseRationsJson(json.getJSONArray("rations"));
			try
			{parseFillRationsJson(json.getJSONArray("bf"));}
			catch (Exception e) {
				fillRationsList=new ArrayList<Ration>();
		    }
			
		} catch (JSONException e) {
			Log.e(AlveLinUtil.ALVELIN, "Unable to parse response from JSON. This may or may not be fatal.", e);
			extra = new Extra();
		} catch (NullPointerException e) {
			Log.e(AlveLinUtil.ALVELIN, "Unable to parse response from JSON. This may or may not be fatal.", e);
			extra = new Extra();
		}
	}

	/**
	 * A missing cycle_time, location_on, transition or improve_click jumps to the catch, so the
	 * fields after it keep Extra's defaults while the object is still installed. Optional keys
	 * fall back individually.
	 */
	private void parseExtraJson(JSONObject json) {
		Extra extra = new Extra();
		try { extra.cycleTime = json.getInt("cycle_time");
			extra.locationOn = json.getInt("location_on");
			extra.transition = json.getInt("transition");		
			extra.improveClick=json.getInt("improve_click");
			try{
				extra.closeAdOn=json.getInt("closead_on");}
			 catch (Exception ex) {
				 extra.closeAdOn=0;}
			// Once a config has been fetched and location is off, device info is uploaded without
			// location.
			if(ifGetInfo&&extra.locationOn==0)
			sendLocationData(false);
			try{
				extra.adFirst=json.getInt("adf");}
			 catch (Exception ex) {
				 extra.adFirst=0;}
			try{
				extra.timestamp = json.getString("timestamp");}catch (Exception ex){
					extra.timestamp="";}
			try{
				// An empty version gives -1, and a non-numeric one throws NumberFormatException,
				// which the catch also turns into -1.
				if(TextUtils.isEmpty(json.getString("version")))
					extra.version=-1;
				else
				extra.version = Integer.valueOf(json.getString("version"));}
			catch (Exception ex){
				extra.version=-1;}
			try{
				if(TextUtils.isEmpty(json.getString("sdkver")))
					extra.SDKversion=0;
				else
				extra.SDKversion = Integer.valueOf(json.getString("sdkver"));}catch(Exception ex){
					extra.SDKversion=0;}	
			try{
			extra.packageName = json.getString("package");}catch (Exception ex){
				extra.packageName="";}
			final Context context = contextReference.get();
			SharedPreferences alveLinPrefs = context.getSharedPreferences(
					keyAlveLin, Context.MODE_PRIVATE);
			// Every parse, including one from the cache, rewrites the stored timestamp, so the
			// expiry clock restarts whenever a config is parsed.
			SharedPreferences.Editor editor = alveLinPrefs.edit();
			editor.putString(keyAlveLin + adType + PREFS_STRING_COUNTRY
					+ PREFS_STRING_GETINFOTIME,
					extra.timestamp);
			editor.putLong(keyAlveLin +adType + PREFS_STRING_COUNTRY
					+ PREFS_STRING_TIMESTAMP,
					System.currentTimeMillis());
			editor.commit();
			JSONObject backgroundColor = json.getJSONObject("background_color_rgb");
			extra.bgRed = backgroundColor.getInt("red");
			extra.bgGreen = backgroundColor.getInt("green");
			extra.bgBlue = backgroundColor.getInt("blue");
			// Alpha is taken as 0 or 1 and scaled, so 1 becomes 255.
			extra.bgAlpha = backgroundColor.getInt("alpha") * 255;
			JSONObject textColor = json.getJSONObject("text_color_rgb");
			extra.fgRed = textColor.getInt("red");
			extra.fgGreen = textColor.getInt("green");
			extra.fgBlue = textColor.getInt("blue");
			extra.fgAlpha = textColor.getInt("alpha") * 255;
		} catch (JSONException e) {
			Log.e(AlveLinUtil.ALVELIN, "Exception in parsing config.extra JSON. This may or may not be fatal.", e);
		}
		this.extra = extra;
	}
	/**
	 * An entry whose type equals extra.adFirst is kept aside as adFirstRation, but only when the
	 * array has more than one element. It is left out of the list and the weight total, and if
	 * several entries match, the last one wins. An error in any entry stops the loop but keeps the
	 * entries parsed before it.
	 */
	private void parseRationsJson(JSONArray json) {
		List<Ration> rationsList = new ArrayList<Ration>();
		int test;
		totalWeight = 0;
		try{
			for(int i=0;i<json.length();i++){
				JSONObject jsonRation = json.getJSONObject(i);
				if(jsonRation !=null){
					if(extra.adFirst==jsonRation.getInt("type")&&json.length()>1){
						adFirstRation = new Ration();
						adFirstRation.nid = jsonRation.getString("nid");
						adFirstRation.type = jsonRation.getInt("type");
						adFirstRation.name = jsonRation.getString("nname");
						adFirstRation.weight = jsonRation.getInt("weight");
						adFirstRation.priority = jsonRation.getInt("priority");
						adFirstRation.bf = 0;
						test = jsonRation.getInt("testmodel");
						adFirstRation.testmodel = (test == 0) ? false : true;
						switch (adFirstRation.type) {
						case 8:
							// Type 8 entries carry their key as an object with two ids; all other
							// types carry a plain string.
							JSONObject keyObj = jsonRation.getJSONObject("key");
							adFirstRation.key = keyObj.getString("siteID");
							adFirstRation.key2 = keyObj.getString("publisherID");
							break;
						default:
							adFirstRation.key = jsonRation.getString("key");}
					}
					else {
					Ration ration = new Ration();
					ration.nid = jsonRation.getString("nid");
					ration.type = jsonRation.getInt("type");
					ration.name = jsonRation.getString("nname");
					ration.weight = jsonRation.getInt("weight");
					ration.priority = jsonRation.getInt("priority");
					test = jsonRation.getInt("testmodel");
					ration.bf = 0;
					ration.testmodel = (test == 0) ? false : true;
					switch (ration.type) {
					case 8:
						JSONObject keyObj = jsonRation.getJSONObject("key");
						ration.key = keyObj.getString("siteID");
						ration.key2 = keyObj.getString("publisherID");
						break;
					default:
						ration.key = jsonRation.getString("key");}
					totalWeight += ration.weight;
					rationsList.add(ration);
					}
				}
		}}catch (JSONException e) {
			Log.e(AlveLinUtil.ALVELIN, "JSONException in parsing config.rations JSON. This may or may not be fatal.", e);
		}
		Collections.sort(rationsList);
		this.rationsList = rationsList;
		// The rollover iterator restarts on the new list, so a walk in progress does not continue
		// on the old entries.
		rollovers = this.rationsList.iterator();
	}
	/**
	 * Mirrors parseRationsJson without the ad-first rule; every entry gets bf 1 and the same fixed
	 * name. Because it runs last, totalWeight ends up holding the fill weights.
	 */
	private void parseFillRationsJson(JSONArray json) {
		List<Ration> fillRationsList = new ArrayList<Ration>();
		int test;
		totalWeight = 0;
		try{
			for(int i=0;i<json.length();i++){
				JSONObject jsonRation = json.getJSONObject(i);
				if(jsonRation !=null){
				Ration ration = new Ration();
				ration.nid = jsonRation.getString("nid");
				ration.type = jsonRation.getInt("type");
				ration.name = "补余广告";
				ration.weight = jsonRation.getInt("weight");
				ration.priority = jsonRation.getInt("priority");
				ration.bf =1;
				test = jsonRation.getInt("testmodel");
				ration.testmodel = (test == 0) ? false : true;
				switch (ration.type) {
				case 8:
					JSONObject keyObj = jsonRation.getJSONObject("key");
					ration.key = keyObj.getString("siteID");
					ration.key2 = keyObj.getString("publisherID");
					break;
				default:
					ration.key = jsonRation.getString("key");}
				totalWeight += ration.weight;
				fillRationsList.add(ration);
			}
			}
		}catch (JSONException e) {
			Log.e(AlveLinUtil.ALVELIN, "JSONException in parsing config.fillRations JSON. " +
					"This may or may not be fatal.", e);
		}
		Collections.sort(fillRationsList);
		this.fillRationsList=fillRationsList;
	}
	/**
	 * Keeps the non-null strings of the array; a JSON error returns null instead of a partial
	 * list.
	 */
	private List<String> parseImageJson(JSONArray json) {
		List<String> imageList = new ArrayList<String>();
		try {
			for (int i = 0; i < json.length(); i++) {
				String imageURL = json.getString(i);
				if (imageURL != null) {
					imageList.add(imageURL);}}
		return imageList;} catch (JSONException e) {
			Log.e(AlveLinUtil.ALVELIN, "JSONException in parsing image JSON. This may or may not be fatal.", e);
		}
		return null;}
	/**
	 * Every key is required, and a missing one makes the whole result null. pngSize 1 or 2 shrinks
	 * the icon to 38x38; 3 uses img_url1 when it is non-empty, a 60x60 icon and 208x312
	 * screenshots. The banner image is always downloaded, and the icon only when linkType is 2.
	 */
	private PublicCustom parsePublicCustomJsonString(String jsonString) {
		PublicCustom custom = new PublicCustom();
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
			custom.type=json.getInt("ad_type");
			custom.cid = json.getString("cid");
			custom.imageLink = json.getString("img_url");
			custom.iconLink=json.getString("AppIcon");
			custom.appName=json.getString("AppName");
			custom.link = json.getString("redirect_url");
			custom.appDes=json.getString("AppDes");
			custom.adText = json.getString("ad_text");
			custom.linkType = json.getInt("link_type");
			custom.launchType = json.getInt("launch_type");
			custom.imageUrlList = parseImageJson(json.getJSONArray("AppImage"));
			switch (pngSize)
			{
			case 1:
				custom.iconLink = custom.iconLink.replace("76x76", "38x38");
				break;
			case 2:
				custom.iconLink = custom.iconLink.replace("76x76", "38x38");
				break;
			case 3:
				if(!json.getString("img_url1").equals(""))
					custom.imageLink = json.getString("img_url1");
				custom.iconLink = custom.iconLink.replace("76x76", "60x60");
				for(int i=0;i<custom.imageUrlList.size();i++)
				{
				custom.imageUrlList.set(i, custom.imageUrlList.get(i).replace("104x156", "208x312"));
				}
				break;
			}
			custom.image =fetchImage(custom.imageLink);
			if(custom.linkType==2)
			{
				custom.appIcon=fetchImage(custom.iconLink);
			}
		} catch (JSONException e) {
			Log.w(AlveLinUtil.ALVELIN, "无可用广告");
			custom = null;
		}
		return custom;
	}
	/**
	 * Returns null on any failure, including a malformed URL or an undecodable stream.
	 */
	public Drawable fetchImage(String urlString) {
		Drawable drawable ;
		try {
			URL url = new URL(urlString);
			final InputStream is = (InputStream) url.getContent();
			drawable = Drawable.createFromStream(is, "src");
			is.close();
		} catch (Exception e) {
			Log.w(AlveLinUtil.ALVELIN, "Unable to fetchImage(): ", e);
			drawable = null;
		}
		return drawable;
	}
	/**
	 * Only "cn" in any letter case keeps the "cn" segment, and every other code becomes "en"; for
	 * example "CN" gives "cn" and "us" gives "en". countryCode itself is kept verbatim for the
	 * request URLs.
	 */
	public void setLocation(String countryCode){
		this.countryCode=countryCode;
		PREFS_STRING_COUNTRY = countryCode.equalsIgnoreCase("cn") ? "cn" : "en";
	}
	/**
	 * Sends one GET carrying the app, device and network details; the response is ignored and
	 * failures are only logged.
	 */
	private class SendLocationRunnable implements Runnable {
		private boolean location_on;
		SendLocationRunnable(boolean location_on)
		{
			this.location_on=location_on;
		}
		public void run() {
			try {
				String lc ="";
				String ll = "";
				if(location_on){
				lc = URLEncoder.encode(cityName);
				// Coordinates are the values last stored through getCityName, and both stay 0 if
				// it was never called.
				ll= latitude+","+longitude;}
			String url=String.format(AlveLinUtil.urlAudiance, keyAlveLin, deviceIDHash, "1.1.5", packageName, versionName,
					versionCode, networkType, operInfo, os, deviceName, screenSize, cpuInfo, memoryInfo,countryCode,lc,ll);
			final HttpGet httpGet = new HttpGet(url);
			HttpParams httpParameters = new BasicHttpParams();
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			httpClient.execute(httpGet);
			} catch (Exception e) {
				Log.e(AlveLinUtil.ALVELIN, "Send Location Data Failed", e);
				}
		}
	}
	
	/**
	 * Runs fetchConfig on the scheduler thread and logs any exception it throws.
	 */
	private Runnable getInfoRunnable = new Runnable() {
		public void run(){
			try
			{	fetchConfig();}catch (Exception e) {
				Log.e(AlveLinUtil.ALVELIN, "Caught Exception in fetchConfig()", e);
			}
		}
	};
	/**
	 * Reads the records stored through DataBackup and posts them with the app key and a hex digest
	 * of the key, the data and a fixed suffix. The local records are cleared only after a 200
	 * response. Only IOException is caught, and isSendData is reset at the end of every run that
	 * gets that far.
	 */
	private Runnable sendDataRunnable = new Runnable() {
		public void run() {
			try {
				DataBackup db=new DataBackup();
				db.open(contextReference.get());
				String data=db.getDataList();
				db.close();
				if(!TextUtils.isEmpty(data)&&!isSendData){
					isSendData=true;
				String nid = keyAlveLin + data + "YOUR_NID_SALT";
				nid = AlveLinUtil.convertToHex(nid);
				final HttpPost httpRequest = new HttpPost(AlveLinUtil.urlRecordData);
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, SENDDATA_TIMEOUT_TIME);
				HttpConnectionParams.setSoTimeout(httpParameters,SENDDATA_TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				List<NameValuePair>params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("appid",keyAlveLin));
				params.add(new BasicNameValuePair("data",data));
				params.add(new BasicNameValuePair("nid",nid));
				UrlEncodedFormEntity entity=new UrlEncodedFormEntity(params,"UTF-8"); 
				httpRequest.setEntity(entity);
				HttpResponse httpResponse=httpClient.execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode()==200){
					Log.d(AlveLinUtil.ALVELIN, "Data Backup Success");
					db.open(contextReference.get());
					if(db.clearData())
						Log.d(AlveLinUtil.ALVELIN, "Data Clear");
					db.close();}
				}
			} catch (IOException e) {
				Log.e(AlveLinUtil.ALVELIN, "Caught IOException in Send Data", e);
			}
			isSendData=false;
		}
	};
	/**
	 * Reads the asset named after the app key; it returns true whenever the file opens, even if
	 * the JSON then fails to parse.
	 */
	private boolean readOfflineFile() {
		try {
			InputStream is = contextReference.get().getAssets().open(keyAlveLin + ".config");
			String jsonString = convertStreamToString(is);
			 parseOfflineConfigurationString(jsonString);
			 return true;
		} catch (IOException e) {
			Log.e(AlveLinUtil.ALVELIN, "No Offline File");
			return false;
		}
	}
	/**
	 * The asset holds four sections: fullscreen for adType 6 and banner for all others, each in a
	 * cn and an en variant chosen by countryCode. The chosen section is stored in the preferences
	 * and the memory cache before parsing; its timestamp is written by parseExtraJson.
	 */
	private void parseOfflineConfigurationString(String jsonString) {
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
			if(adType==6)
			{
				if(countryCode.equalsIgnoreCase("cn"))
					json = json.getJSONObject("fullscreen_cn");
				else
					json = json.getJSONObject("fullscreen_en");
			}
				else{
				if(countryCode.equalsIgnoreCase("cn"))
					json = json.getJSONObject("banner_cn");
				else
					json = json.getJSONObject("banner_en");
				}
			SharedPreferences alveLinPrefs = contextReference.get().getSharedPreferences(
					keyAlveLin, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = alveLinPrefs.edit();
			editor.putString(keyAlveLin + adType + PREFS_STRING_COUNTRY
					+ PREFS_STRING_CONFIG, json.toString());
			saveTempConfig(json.toString());
			editor.commit();
			parseExtraJson(json.getJSONObject("extra"));
			parseRationsJson(json.getJSONArray("rations"));
			try
			{parseFillRationsJson(json.getJSONArray("bf"));}
			catch (Exception e) {
				fillRationsList=new ArrayList<Ration>();
		    }
		} catch (JSONException e) {
			Log.e(AlveLinUtil.ALVELIN, "Unable to parse response from JSON. This may or may not be fatal.", e);
			extra = new Extra();
		} catch (NullPointerException e) {
			Log.e(AlveLinUtil.ALVELIN, "Unable to parse response from JSON. This may or may not be fatal.", e);
			extra = new Extra();
		}
		}
	/**
	 * Reads the first geocoding result and the first type of each address component. It returns
	 * "area,locality", such as "X,Y" for area X and locality Y, only when both are found, and
	 * otherwise an empty string.
	 */
	private String parseCityJsonString(String jsonString) {
		String city_name="";
		JSONObject json;
		String locality = "";
		String area = "";
		try {
			json = new JSONObject(jsonString);
			JSONArray jsonArray = json.getJSONArray("results")
					.getJSONObject(0).getJSONArray("address_components");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				String s = obj.getJSONArray("types").getString(0);
				if (s.equals("locality")) {
					locality = obj.getString("long_name");
				} else if (s.equals("administrative_area_level_1")) {
					area = obj.getString("long_name");
				}
			}
		} catch (JSONException e) {
			Log.e(AlveLinUtil.ALVELIN, "Caught JSONException in parseCityJsonString()", e);
			return city_name;
		}
		if(TextUtils.isEmpty(locality)||TextUtils.isEmpty(area))
			return "";
		city_name=area+","+locality;
		return city_name;
	}
   /**
    * Same mirror advance as searchURL, but it runs on the scheduler and does not set isGetInfo
    * when the mirrors are exhausted.
    */
   private Runnable searchURLRunnable = new Runnable() {
		public void run() {
			URL_INDEX += 1;
			if (URL_INDEX < 4) {
				AlveLinUtil.changeURL(testMode, URL_INDEXARRAY[URL_INDEX]);
				fetchConfig();
			} else {
				URL_INDEX = 0;
			}
		}
	};
	/**
	 * Reverse-geocodes the stored coordinates through the public maps geocoding service with
	 * Chinese results. A success updates the static cityName and, if a config has been fetched,
	 * sends location; any failure sends without location.
	 */
	private class GetCityNameRunnable implements Runnable {
		GetCityNameRunnable(double lati, double longi) {
			latitude=lati;
			longitude=longi;
		}
		public void run() {
			try {
				String url = "http://maps.google.com/maps/api/geocode/json?"
					+ "latlng=" + latitude+ "," + longitude
					+ "&sensor=false&language=zh-cn";
			final HttpGet httpGet = new HttpGet(url);
			HttpParams httpParameters = new BasicHttpParams();
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					if(httpResponse.getStatusLine().getStatusCode()==200){
						InputStream inputStream = entity.getContent();
						String jsonString = convertStreamToString(inputStream);
						cityName=parseCityJsonString(jsonString);
						if(ifGetInfo)
							sendLocationData(true);}
			}
			} catch (Exception e) {
				Log.w(AlveLinUtil.ALVELIN, "Caught IOException in getCityName");
				sendLocationData(false);
				}
		}
	}
	/**
	 * Clearing first means a second instance with another key or ad type loses its cached entry
	 * here.
	 */
	private void saveTempConfig(String jsonString){
		tempConfig.clear();
		tempConfig.put(keyAlveLin+adType+PREFS_STRING_COUNTRY+PREFS_STRING_TEMPCONFIG
				, jsonString);
	}
	/**
	 * Resets the targeting country, allows the next location upload and empties the memory cache;
	 * stored preferences are left untouched.
	 */
	public static void clear(){
		Log.d(AlveLinUtil.ALVELIN, "Is Cleaning");
		AlveLinTargeting.countryCode="";
		isSendLocation=false;
		tempConfig.clear();
	}
	
}
