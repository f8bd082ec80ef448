/*
 * Static shared state: the log tag, the screen density and the server URL templates that changeURL
 * fills. The templates are String.format patterns and start null, so changeURL must run before any
 * of them is used.
 */
package com.alvelin.util;

import android.content.Context;

import com.alvelin.AdsMOGOAction;

public class AlveLinUtil {
	public static final String ALVELIN = "AlveLin SDK";

	/**
	 * Set by getDensity; it stays 0 until then, which would make every converted size 0.
	 */
	public static double density;

	public static String urlConfig;
	public static String urlRequest;
	public static String urlImpression;
	public static String urlClick;
	public static String urlNull;
	public static String urlCustom;
	public static String urlMogo;
	public static String urlExchange;
	public static String urlPremium;
	public static String urlRecommend;
	public static String urlAudiance;
	public static String urlRecordData;
	public static String urlUpdate;

	/**
	 * Points every server URL at config host index (0 to 3), or at the test host when testMode is not 0.
	 */
	public static void changeURL(int testMode, int index) {
		String host = "http://" + (testMode != 0 ? "test" : "cfg" + index) + ".adconfig.example/";
		// Shared query of the request, impression and blank pings, with seven %s slots in this
		// order.
		String ping = "?appid=%s&nid=%s&type=%s&uuid=%s&adtype=%s&bf=%s&country=%s";
		urlConfig = host + "config.ashx?appid=%s&ver=%s&adtype=%s&country=%s";
		urlRequest = host + "request.ashx" + ping;
		urlImpression = host + "impression.ashx" + ping;
		urlNull = host + "blank.ashx" + ping;
		// The trailing %s follows country directly, so whatever is passed there is appended to the
		// query as is.
		urlClick = host + "click.ashx?appid=%s&ver=%s&nid=%s&type=%s&uuid=%s&adtype=%s&bf=%s&country=%s%s";
		urlCustom = host + "custom.ashx?appid=%s&nid=%s&uuid=%s&country=%s&adtype=%s";
		urlMogo = host + "custom.ashx?appid=%s&nid=%s&adtype=%s&country=%s&uuid=%s&net=%s&bf=%s";
		urlExchange = host + "exchange.ashx?appid=%s&adtype=%s&country=%s&uuid=%s&net=%s";
		urlPremium = host + "custom.ashx?appid=%s&nid=%s&uuid=%s&adtype=%s&ver=%s&country=%s&net=%s";
		urlRecommend = host + "custom.ashx?appid=%s&nid=%s&uuid=%s&adtype=%s&ver=%s&country=%s&net=%s&recommend=1";
		urlAudiance = host + "audience.ashx?appid=%s&uuid=%s&sdkver=%s&pkg=%s&vername=%s&vercode=%s&net=%s&oper=%s"
				+ "&os=%s&device=%s&screen=%s&cpu=%s&mem=%s&country=%s&city=%s&ll=%s";
		// The only URL here with no query and no placeholders.
		urlRecordData = host + "RecordData.ashx";
		urlUpdate = host + "update.ashx?appid=%s";
	}

	public static double getDensity(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		return density;
	}

	public static double convertToScreenPixels(int dip, double density) {
		// dp times density, for example 50 dp at 2.0 gives 100.0; the caller casts to int.
		return dip * density;
	}

	public static String convertToHex(String data) {
		return AdsMOGOAction.convertToHex(data);
	}
}
