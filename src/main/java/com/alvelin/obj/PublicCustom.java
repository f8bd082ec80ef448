/*
 * One house ad: text fields from the server plus image and icon drawables, which the adapter may
 * fill in after the fetch.
 */
package com.alvelin.obj;

import android.graphics.drawable.Drawable;

import java.util.List;

public class PublicCustom {
	public int type;
	public int linkType;
	public int launchType;
	public String cid;
	public String imageLink;
	public String iconLink;
	public String appName;
	public String link;
	public String appDes;
	public String adText;
	public List<String> imageUrlList;
	public Drawable image;
	public Drawable appIcon;
}
