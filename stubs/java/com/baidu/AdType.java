/** Stand-in for the Baidu ad SDK: the kinds of ad. */
package com.baidu;

public enum AdType {
	IMAGE, TEXT
}
