/*
 * One fetched ad: its metadata plus an image drawable that stays null until assigned.
 */
package com.alvelin.obj;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class WinsAD {
	public String adid;
	public String pushString;
	public String imageLink;
	public int refreshTime;
	public int showType;
	public int clickType;
	public int width;
	public int height;
	public ArrayList<String> typeValue;
	public Drawable image;
}
