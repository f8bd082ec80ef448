/** Stand-in for the Google AdMob SDK: banner sizes. */
package com.google.ads;

public enum AdSize {
	/**
	 * Only BANNER here. The real AdSize also offers IAB_MRECT, IAB_BANNER and IAB_LEADERBOARD.
	 */
	BANNER
}
