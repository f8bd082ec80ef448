/** Stand-in for the AppMedia ad SDK: keeps the app id. */
package cn.appmedia.ad;

public class AdManager {
	static String aid;

	public static void setAid(String aid) {
		AdManager.aid = aid;
	}
}
