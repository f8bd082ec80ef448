package com.alvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.alvelin.example.ExampleActivity;
import com.alvelin.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersTest {
	private static final String EXTRA = "{\"cycle_time\": 30, \"location_on\": 0, \"transition\": 1, \"improve_click\": 0}";
	/** type, key that works, key that fails (none for Baidu, whose ad lists stay cached), the package of its view */
	private static final String[][] NETWORKS = {
			{"1", "a14", "", "com.google.ads"},
			{"22", "wy", "", "com.wiyun.ad"},
			{"23", "wb", "", "com.wooboo.adlib_android"},
			{"24", "{'AppID': 'ym', 'AppSecret': 's'}", "{'AppID': '', 'AppSecret': ''}", "net.youmi.android"},
			{"32", "air", "", "com.mt.airad"},
			{"33", "adwo", "", "com.adwo.adsdk"},
			{"36", "am", "", "cn.appmedia.ad"},
			{"37", "win", "", "com.winad.android.ads"},
			{"44", "{'AppID': 'bd', 'AppSEC': 's'}", null, "android.widget"},
			{"47", "zd", "", "com.adzhidian.view"},
			{"50", "fr", "", "com.fractalist.android.ads"},
			{"56", "{'AppID': 'wq', 'PublisherID': 'p'}", "{'AppID': '', 'PublisherID': ''}", "com.wqmobile.sdk.widget"}};

	/** Job 14: each bundled network shows its ad and counts a tap; given a key it can't use, it rolls over. */
	@Test
	public void eachNetworkShowsCountsTapsAndRollsOver() throws Exception {
		for (String[] network : NETWORKS) {
			ExampleActivity activity = open("ok" + network[0], 1, ration(network[0], network[1], 1));
			try {
				assertTrue(network[0], Host.drive(() -> activity.calls.contains("onReceiveAd"), 10000));
				assertEquals(network[0], network[3], activity.adLayout.getChildAt(0).getClass().getPackage().getName());
				Host.tap(activity);
				assertTrue(network[0], activity.calls.contains("onClickAd"));
			} finally {
				activity.adLayout.setVisibility(View.GONE);
			}
			if (network[2] == null) {
				continue;
			}
			ExampleActivity failing = open("fail" + network[0], 1,
					ration(network[0], network[2], 1) + ", " + ration("1", "a14", 2));
			try {
				assertTrue(network[0], Host.drive(() -> failing.adLayout.getChildAt(0) instanceof com.google.ads.AdView, 10000));
			} finally {
				failing.adLayout.setVisibility(View.GONE);
			}
		}
	}

	/** Job 3: a network that adds its own view is shown full screen through pushSubView's ad_type 6 branch. */
	@Test
	public void fullScreenAdFillsTheLayout() throws Exception {
		ExampleActivity activity = open("full", 6, ration("23", "wb", 1));
		try {
			assertTrue(Host.drive(() -> activity.calls.contains("onReceiveAd"), 10000));
			View shown = activity.adLayout.getChildAt(0);
			assertTrue(shown instanceof com.wooboo.adlib_android.WoobooAdView);
			assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, shown.getLayoutParams().height);
		} finally {
			activity.adLayout.setVisibility(View.GONE);
		}
	}

	private static String ration(String type, String key, int priority) {
		return "{\"nid\": \"n" + type + "-" + priority + "\", \"type\": " + type + ", \"nname\": \"N\", \"weight\": "
				+ (priority == 1 ? 100 : 0) + ", \"priority\": " + priority + ", \"testmodel\": 0, \"key\": \"" + key + "\"}";
	}

	/** Opens the example with this config already cached, as after an earlier fetch. */
	private static ExampleActivity open(String key, int adType, String rations) {
		AlveLinManager.clear();
		AlveLinManager.tempConfig.put(key + adType + "entempConfig", "{\"extra\": " + EXTRA + ", \"rations\": [" + rations + "]}");
		return Host.open(key, adType, true);
	}
}
