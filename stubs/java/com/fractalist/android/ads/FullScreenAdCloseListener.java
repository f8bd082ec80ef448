/** Stand-in for the Fractal ad SDK: told when a full-screen ad closes. */
package com.fractalist.android.ads;

public interface FullScreenAdCloseListener {
	void fullScreenAdClose(boolean closed);
}
