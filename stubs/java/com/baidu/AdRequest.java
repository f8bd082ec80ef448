/** Stand-in for the Baidu ad SDK: ads made from the request's arguments, images and click logs on the stub server. */
package com.baidu;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
	private static final String HOST = "http://ads.baidu.example/";

	public static List<Ad> getAds(Context context, AdType type, String appId, String appSec) {
		List<Ad> ads = new ArrayList<Ad>();
		if (TextUtils.isEmpty(appId)) {
			return ads;
		}
		for (int i = 0; i < ClickType.values().length; i++) {
			ads.add(new Ad(HOST + "pic.png", "Baidu " + type.name().toLowerCase() + " " + i, "Ad " + i + " for " + appId,
					HOST + "click?appid=" + appId + "&n=" + i, ClickType.values()[i]));
		}
		return ads;
	}

	public static String getClicklogUrl(Ad ad, int imp, int click1, int click2, int click3) {
		return HOST + "clicklog?imp=" + imp + "&c1=" + click1 + "&c2=" + click2 + "&c3=" + click3;
	}
}
