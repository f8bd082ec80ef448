/** Stand-in for the Adwo ad SDK: why a full-screen ad failed. */
package com.adwo.adsdk;

public class ErrorCode {
	private final String errorString;

	public ErrorCode(String errorString) {
		this.errorString = errorString;
	}

	public String getErrorString() {
		return errorString;
	}
}
