/** Stand-in for the Youmi ad SDK: keeps the app's credentials. */
package net.youmi.android;

import android.app.Activity;

public class AdManager {
	static String appId;
	static String appSecret;
	static int interval;
	static boolean testMode;

	public static void init(Activity activity, String appId, String appSecret, int interval, boolean testMode) {
		AdManager.appId = appId;
		AdManager.appSecret = appSecret;
		AdManager.interval = interval;
		AdManager.testMode = testMode;
	}
}
