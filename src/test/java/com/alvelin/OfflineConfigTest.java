/*
 * Opens the example screen in express mode with no key extra, so the layout gets
 * ExampleActivity.KEY, and drives the main looper until the listener hears onReceiveAd. It then
 * waits for DataBackup's stored reports to hold a matching entry, and checks both the shown view's
 * class and the stored XML.
 */
package com.alvelin;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alvelin.example.ExampleActivity;
import com.alvelin.example.Host;

import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineConfigTest {
	/**
	 * Matches one stored report for examplekey with type 1 whose counts start with a nonzero
	 * digit: Requests 12 matches, but 0 or 07 does not, and Impressions needs only a nonzero first
	 * digit.
	 */
	private static final Pattern UNSENT = Pattern.compile(
			"<Aid>examplekey</Aid><Country>\\w*</Country><Type>1</Type><Requests>[1-9]\\d*</Requests><Impressions>[1-9]");

	/** Express mode with nothing cached shows the assets config's first ration; unsent reports are kept. */
	@Test
	public void expressModeUsesAssetsConfigAtOnce() throws Exception {
		AlveLinManager.clear();
		ExampleActivity activity = Host.open(null, 1, true);
		try {
			Host.drive(() -> activity.calls.contains("onReceiveAd"), 10000);
			// The child is read as soon as onReceiveAd is heard, so the check sees the view shown
			// then, before the next wait lets more looper time pass.
			View shown = activity.adLayout.getChildAt(0);
			Host.drive(() -> UNSENT.matcher(Host.storedReports()).find(), 10000);
			assertTrue(activity.calls.contains("onReceiveAd") && shown instanceof com.google.ads.AdView);
			// Passing the stored XML as the message shows what was saved when the pattern misses.
			assertTrue(Host.storedReports(), UNSENT.matcher(Host.storedReports()).find());
		} finally {
			activity.adLayout.setVisibility(View.GONE);
		}
	}
}
