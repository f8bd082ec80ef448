/*
 * Static helpers for the tests: open() grants permissions and builds an ExampleActivity through
 * Robolectric, tap() sends a touch to its layout, drive() advances the main looper until a
 * condition holds, and storedReports() reads what DataBackup holds. All run on the test thread,
 * and drive's real-time sleeps give other threads time to work between looper steps.
 */
package com.alvelin.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.alvelin.DataBackup;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the host app and its user do around the example: grant the permissions, open the screen, let time pass.
 */
public final class Host {
	public static ExampleActivity open(String key, int adType, boolean express) {
		Application app = RuntimeEnvironment.getApplication();
		// Granted on every open, so each test has them whatever ran before it.
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION);
		Intent intent = new Intent(app, ExampleActivity.class);
		if (key != null) {
			intent.putExtra("key", key);
		}
		intent.putExtra("ad_type", adType);
		intent.putExtra("express", express);
		// setup() takes the activity through create, start and resume, so onCreate has built the
		// layout before this returns.
		return Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
	}

	/** A finger put down on the example's ad layout. */
	public static void tap(ExampleActivity activity) {
		// Sends only ACTION_DOWN at (10, 10), with no matching up event, straight to the layout.
		activity.adLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	/**
	 * Runs the main looper, its clock moving 100 ms a step, until done holds or millis of real time have passed.
	 */
	public static boolean drive(BooleanSupplier done, long millis) throws InterruptedException {
		// Each step sleeps 50 ms, so 10000 ms allows at most 200 steps, up to 20 s of looper
		// clock; fewer when idling takes real time.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		// One last check after the deadline, so a condition met during the final sleep still
		// counts.
		return done.getAsBoolean();
	}

	/** The reports the library could not send, as DataBackup's XML ("" when none wait). */
	public static String storedReports() {
		// Opened and closed on every call, so no handle is kept between reads.
		DataBackup backup = new DataBackup();
		backup.open(RuntimeEnvironment.getApplication());
		String data = backup.getDataList();
		backup.close();
		return data;
	}
}
