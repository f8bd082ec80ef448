/** Stand-in for the Adwo ad SDK: a full-screen ad, passed to AdwoSplashAdActivity as an intent extra. */
package com.adwo.adsdk;

import java.io.Serializable;

public class FSAd implements Serializable {
	private final String key;

	public FSAd(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
