/*
 * Each test opens the example screen in express mode with a key naming a ration setup, waits until
 * the listener has heard enough onReceiveAd calls, and checks which network's view class ended up
 * shown. setUp clears AlveLinManager before every test, and tearDown hides the layout last opened.
 */
package com.alvelin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alvelin.example.ExampleActivity;
import com.alvelin.example.Host;
import com.alvelin.util.AlveLinUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RationRulesTest {
	private ExampleActivity activity;

	@Before
	public void setUp() {
		AlveLinManager.clear();
	}

	@After
	public void tearDown() {
		if (activity != null) {
			activity.adLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Fails the test unless at least ads onReceiveAd calls are heard within 10 s, then returns the
	 * layout's first child; with ads 2 the view checked is the one present once the second call
	 * has been heard.
	 */
	private View shown(String key, int ads) throws Exception {
		activity = Host.open(key, 1, true);
		assertTrue(Host.drive(() -> activity.calls.stream().filter("onReceiveAd"::equals).count() >= ads, 10000));
		return activity.adLayout.getChildAt(0);
	}

	/** A ration with an empty key fails over to the next by priority, and that network's view is shown. */
	@Test
	public void emptyKeyRollsOverInPriorityOrder() throws Exception {
		assertTrue(shown("failover", 1) instanceof com.wiyun.ad.AdView);
	}

	/** A ration whose adapter is not bundled is logged as unsupported and rolled over. */
	@Test
	public void unbundledTypeRollsOver() throws Exception {
		assertTrue(shown("unbundled", 1) instanceof com.google.ads.AdView);
		// Looks for this exact message under the AlveLinUtil.ALVELIN tag, so changed wording or a
		// different type number fails the test.
		assertTrue(ShadowLog.getLogsForTag(AlveLinUtil.ALVELIN).stream()
				.anyMatch(log -> log.msg.equals("Unsupported ration type: 6")));
	}

	/** The adFirst ration wins every pick, whatever the weights. */
	@Test
	public void adFirstRationIsAlwaysPicked() throws Exception {
		assertTrue(shown("adfirst", 2) instanceof com.wooboo.adlib_android.WoobooAdView);
	}

	/** When every ration fails the fill rations are tried; when those fail too the listener is told. */
	@Test
	public void fillRationsThenFailure() throws Exception {
		assertTrue(shown("fill", 1) instanceof com.wiyun.ad.AdView);
		// Called by hand to hide the first layout before the second screen opens; the @After run
		// then hides the second.
		tearDown();
		activity = Host.open("allfail", 1, true);
		assertTrue(Host.drive(() -> activity.calls.contains("onFailedReceiveAd"), 10000));
		// The allfail screen is a new activity with its own calls list, so no onReceiveAd from the
		// first screen can leak into this check.
		assertFalse(activity.calls.contains("onReceiveAd"));
	}
}
