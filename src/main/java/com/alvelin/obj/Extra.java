/*
 * Display settings from the config's extra object, holding defaults until it is parsed: cycle time
 * 30, transition 1, black background and white text.
 */
package com.alvelin.obj;

public class Extra {
	public int cycleTime = 30;
	public int locationOn = 0;
	public int transition = 1;
	public int improveClick = 0;
	public int closeAdOn = 0;
	public int adFirst = 0;
	public int version = -1;
	public int SDKversion = 0;
	public int bgRed = 0;
	public int bgGreen = 0;
	public int bgBlue = 0;
	public int bgAlpha = 255;
	public int fgRed = 255;
	public int fgGreen = 255;
	public int fgBlue = 255;
	public int fgAlpha = 255;
	public String timestamp = "";
	public String packageName = "";
}
