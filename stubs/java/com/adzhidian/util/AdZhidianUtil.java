/** Stand-in for the Zhidian ad SDK: unit conversion. */
package com.adzhidian.util;

import android.content.Context;

public class AdZhidianUtil {
	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
