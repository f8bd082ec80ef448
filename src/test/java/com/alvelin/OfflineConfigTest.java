package com.alvelin;

import static org.junit.Assert.assertTrue;

import com.alvelin.example.ExampleActivity;
import com.alvelin.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineConfigTest {
	@Test
	public void expressModeUsesAssetsConfigAtOnce() throws Exception {
		ExampleActivity activity = Host.open(null, 1, true);
		assertTrue(Host.drive(() -> activity.calls.contains("onReceiveAd"), 10000));
		assertTrue(activity.adLayout.getChildAt(0) instanceof com.google.ads.AdView);
	}
}
