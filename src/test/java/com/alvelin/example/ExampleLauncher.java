/*
 * Opens the example screen against StubServer with key, ad type and express taken from system
 * properties, runs the looper for the full 15 s, then prints the listener calls, the visible view
 * tree, any started activities and the server log before stopping the server. Without -Dkey no key
 * extra is sent, so ExampleActivity.KEY is used.
 */
package com.alvelin.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvelin.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example app against the stub server: mvn -q test -Dtest=ExampleLauncher [-Dkey=K] [-Dad_type=6]
 * [-Dexpress=false]. Prints the listener's calls, the ad views shown and the server's log.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
	@Test
	public void run() throws Exception {
		StubServer.start();
		String adType = System.getProperty("ad_type", "1");
		ExampleActivity activity = Host.open(System.getProperty("key"), Integer.parseInt(adType),
				Boolean.parseBoolean(System.getProperty("express", "true")));
		// The condition is never true, so drive always runs the whole 15 s, giving every callback
		// and request time to happen.
		Host.drive(() -> false, 15000);
		System.out.println("listener calls: " + activity.calls);
		System.out.println("shown views:");
		print(activity.adLayout, "  ");
		// getNextStartedActivity removes each intent it returns, so the loop ends once none
		// remain.
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;) {
			System.out.println("started: " + started);
		}
		System.out.println("server log:");
		for (String line : StubServer.log()) {
			System.out.println("  " + line);
		}
		StubServer.stop();
	}

	private static void print(View view, String indent) {
		// Views that are not VISIBLE are skipped together with their children, so only displayed
		// views are printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		System.out.println(indent + view.getClass().getName()
				+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
