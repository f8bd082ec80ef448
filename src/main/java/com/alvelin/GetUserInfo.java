/*
 * Gathers network type, carrier name, CPU, total memory and device ID from Android system services
 * and /proc, each returned URL-encoded so it can go straight into a %s slot of the server URL
 * templates.
 */
package com.alvelin;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alvelin.util.AlveLinUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * Short, URL-encoded facts about the device for the server's query strings.
 */
public class GetUserInfo {

	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives "none"; Wi-Fi gives "wifi", and any other type reports its
		// subtype name, for example "LTE", or "mobile" when that name is empty.
		if (info == null) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String name = info.getSubtypeName();
		return name == null || name.length() == 0 ? "mobile" : URLEncoder.encode(name);
	}

	public static String getOperators(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm.getNetworkOperatorName();
		// A null operator name becomes an empty string rather than being passed to URLEncoder.
		return URLEncoder.encode(name == null ? "" : name);
	}

	public static String GetCPUInfo() {
		// Build.CPU_ABI is kept when /proc/cpuinfo can't be read or has no matching line.
		String cpu = Build.CPU_ABI;
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				// The first line naming the processor wins, and the text after its first colon is
				// trimmed: "Hardware : X" gives "X".
				if (line.startsWith("Processor") || line.startsWith("model name") || line.startsWith("Hardware")) {
					cpu = line.substring(line.indexOf(':') + 1).trim();
					break;
				}
			}
			reader.close();
		} catch (IOException e) {
			Log.w(AlveLinUtil.ALVELIN, "Could not read /proc/cpuinfo");
		}
		return URLEncoder.encode(cpu == null ? "" : cpu);
	}

	/** Total memory in MB. */
	public static String getMemoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// Shifting right by 20 turns bytes into whole megabytes, rounding down: 2147483648 bytes
		// gives "2048M".
		return URLEncoder.encode((info.totalMem >> 20) + "M");
	}

	public static String getDeviceID(Context context) {
		return AdsMOGOAction.getDeviceID(context);
	}
}
