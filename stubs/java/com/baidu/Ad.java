/** Stand-in for the Baidu ad SDK: one ad. */
package com.baidu;

public class Ad {
	private final String picUrl;
	private final String title;
	private final String description;
	private final String clickURL;
	private final ClickType clickType;

	public Ad(String picUrl, String title, String description, String clickURL, ClickType clickType) {
		this.picUrl = picUrl;
		this.title = title;
		this.description = description;
		this.clickURL = clickURL;
		this.clickType = clickType;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getClickURL() {
		return clickURL;
	}

	public ClickType getClickType() {
		return clickType;
	}
}
