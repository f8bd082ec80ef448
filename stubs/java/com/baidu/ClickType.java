/** Stand-in for the Baidu ad SDK: what a click on an ad does. */
package com.baidu;

public enum ClickType {
	BROWSE, PHONE, DOWNLOAD
}
