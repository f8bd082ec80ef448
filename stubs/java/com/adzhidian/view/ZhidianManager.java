/** Stand-in for the Zhidian ad SDK: keeps the app key. */
package com.adzhidian.view;

public class ZhidianManager {
	static String key;

	public static void init(String key) {
		ZhidianManager.key = key;
	}
}
