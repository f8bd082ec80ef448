/*
 * Drives the example activity through Robolectric to check that AlveLinLayout joins its parts:
 * fullscreen routing, manifest key lookup, click counting, behaviour with no config, the close
 * button and targeting forwarded to AdMob. Each test starts from a cleared AlveLinManager, and
 * tearDown resets the static targeting and hides any layout, since both outlive a single test.
 */
package com.alvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.adwo.adsdk.AdwoSplashAdActivity;
import com.alvelin.example.ExampleActivity;
import com.alvelin.example.Host;
import com.alvelin.util.AlveLinUtil;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutJoinsTest {
	private ExampleActivity activity;
	private AlveLinLayout inflated;

	@Before
	public void setUp() {
		// Manager state is static, so it is cleared before each test.
		AlveLinManager.clear();
	}

	@After
	public void tearDown() {
		AlveLinTargeting.setGender(null);
		AlveLinTargeting.setBirthDate(null);
		AlveLinTargeting.setKeywordSet(null);
		// Layouts left visible are set GONE before the next test.
		for (View layout : new View[] {activity == null ? null : activity.adLayout, inflated}) {
			if (layout != null) {
				layout.setVisibility(View.GONE);
			}
		}
	}

	private ExampleActivity shown(String key) throws Exception {
		activity = Host.open(key, 1, true);
		// Waits until the listener has recorded onReceiveAd, with a 15000 limit.
		assertTrue(Host.drive(() -> activity.calls.contains("onReceiveAd"), 15000));
		return activity;
	}

	/** An ad_type 6 layout takes the fullscreen config (Adwo) and the Adwo splash path starts its activity. */
	@Test
	public void fullScreenStartsAdwoSplash() throws Exception {
		// A null key with ad type 6 selects the fullscreen config.
		activity = Host.open(null, 6, true);
		// The splash path shows itself by starting an activity, not by adding a view.
		assertTrue(Host.drive(() -> shadowOf(activity).peekNextStartedActivity() != null, 15000));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdwoSplashAdActivity.class.getName(), started.getComponent().getClassName());
		assertNotNull(started.getSerializableExtra("FSAd"));
	}

	/** A layout inflated in an Activity takes its key from the manifest's ALVELIN_KEY meta-data. */
	@Test
	public void inflatedLayoutUsesManifestKey() throws Exception {
		activity = Host.open("noconfig", 1, true);
		// Built from an attribute set, the layout receives no key and must look one up from the
		// manifest.
		inflated = new AlveLinLayout(activity, Robolectric.buildAttributeSet().build());
		assertTrue(Host.drive(() -> inflated.alveLinManager != null, 15000));
		assertEquals("examplekey", inflated.alveLinManager.keyAlveLin);
	}

	/** Taps on the shown ad reach the adapter's click(), are reported once per view, heard each time. */
	@Test
	public void tapsCountOneClickPerShownView() throws Exception {
		activity = Host.open("click", 1, true);
		assertTrue(Host.drive(() -> activity.calls.contains("onReceiveAd")
				&& activity.adLayout.alveLinManager.isGetInfo, 15000));
		String url = AlveLinUtil.urlClick;
		// The click ping is sent to an unreachable host, so the stored report, not the server,
		// must hold the count.
		AlveLinUtil.urlClick = url.replaceFirst("//[^/]+/", "//unreachable.invalid/");
		try {
			for (int i = 0; i < 2; i++) {
				Host.tap(activity);
			}
			// Waiting on an empty task gives the scheduler's earlier click work time to finish
			// before the reports are read.
			activity.adLayout.scheduler.submit(() -> {}).get(15, TimeUnit.SECONDS);
		} finally {
			// Restored in finally because AlveLinUtil's URLs are static and shared with later
			// tests.
			AlveLinUtil.urlClick = url;
		}
		// Two taps give two listener calls, yet the report below must show only one click.
		assertEquals(2, activity.calls.stream().filter("onClickAd"::equals).count());
		String data = Host.storedReports();
		// The lazy match takes the first Clicks value after the click Aid.
		Matcher clicks = Pattern.compile("<Aid>click</Aid>.*?<Clicks>(\\d+)</Clicks>").matcher(data);
		assertTrue(data, clicks.find());
		assertEquals("1", clicks.group(1));
	}

	/** With no config to be had, each new layout tries the four hosts again, and a tap on it is ignored. */
	@Test
	public void noConfigAnywhereLeavesTapsAlone() throws Exception {
		for (int i = 0; i < 2; i++) {
			// tearDown is called by hand so the first loop's layout is hidden before the second
			// opens.
			tearDown();
			activity = Host.open("noconfig", 1, true);
			assertTrue(Host.drive(() -> activity.adLayout.alveLinManager != null
					&& activity.adLayout.alveLinManager.isGetInfo, 15000));
			Host.tap(activity);
		}
		// No listener call of any kind may have happened, not even onClickAd.
		assertTrue(activity.calls.isEmpty());
	}

	/** A closead_on of 1 puts a worded close button on the banner; a click hides it and tells the listener. */
	@Test
	public void closeButtonHidesBanner() throws Exception {
		shown("close");
		// The close button is the layout's last child.
		View last = activity.adLayout.getChildAt(activity.adLayout.getChildCount() - 1);
		assertTrue(last instanceof Button);
		assertFalse(((Button) last).getText().toString().trim().isEmpty());
		last.performClick();
		assertEquals(View.GONE, activity.adLayout.getVisibility());
		assertTrue(activity.calls.contains("onCloseAd"));
	}

	/** Gender, birth date and keywords from AlveLinTargeting reach the AdMob request. */
	@Test
	public void targetingReachesAdMobRequest() throws Exception {
		Set<String> keywords = new HashSet<String>(Arrays.asList("games", "music"));
		AlveLinTargeting.setGender(AlveLinTargeting.Gender.FEMALE);
		AlveLinTargeting.setBirthDate(new GregorianCalendar(1990, 2, 4));
		AlveLinTargeting.setKeywordSet(keywords);
		// Once the ad is shown, the AdMob view is the layout's first child.
		AdRequest request = ((AdView) shown("target").adLayout.getChildAt(0)).getLastRequest();
		assertEquals(AdRequest.Gender.FEMALE, request.getGender());
		// GregorianCalendar months start at 0, so month 2 is March and the birthday reads
		// 19900304.
		assertEquals("19900304", request.getBirthday());
		assertEquals(keywords, request.getKeywords());
	}
}
