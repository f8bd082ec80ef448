/*
 * An app update offer; every field stays null until set.
 */
package com.alvelin.obj;

public class Update {
	public String packageName;
	public int versionCode;
	public String description;
	public String download_url;
	public String version;
	public String date;
	public String appName;
}
