package com.alvelin.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvelin.stub.StubServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the example app against the stub server: mvn -q test -Dtest=ExampleLauncher [-Dkey=K] [-Dad_type=6]
 * [-Dexpress=false]. Prints the listener's calls, the ad views shown and the server's log.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
	@Test
	public void run() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION);
		Intent intent = new Intent(app, ExampleActivity.class);
		if (System.getProperty("key") != null) {
			intent.putExtra("key", System.getProperty("key"));
		}
		if (System.getProperty("ad_type") != null) {
			intent.putExtra("ad_type", Integer.parseInt(System.getProperty("ad_type")));
		}
		if (System.getProperty("express") != null) {
			intent.putExtra("express", Boolean.parseBoolean(System.getProperty("express")));
		}
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		System.out.println("listener calls: " + activity.calls);
		System.out.println("shown views:");
		print(activity.adLayout, "  ");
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
