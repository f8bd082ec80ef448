/*
 * Runs each bundled ad network through the layout using configs preloaded into
 * AlveLinManager.tempConfig, so no config server is needed. For each network it checks that the
 * shown view comes from that network's package and that a tap reaches the listener, then that a
 * key the network rejects rolls over to an AdMob ration of priority 2. It also covers a
 * full-screen layout, an Adwo failure carrying an error code and a type 51 response without a
 * body.
 */
package com.alvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.adwo.adsdk.AdwoAdView;
import com.adwo.adsdk.ErrorCode;
import com.alvelin.adapters.AdwoAdapter;
import com.alvelin.example.ExampleActivity;
import com.alvelin.example.Host;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersTest {
	/**
	 * Shared extra block whose values match Extra's defaults.
	 */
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

	/** Each bundled network shows its ad and counts a tap; given a key it can't use, it rolls over. */
	@Test
	public void eachNetworkShowsCountsTapsAndRollsOver() throws Exception {
		for (String[] network : NETWORKS) {
			// Priority 1 with weight 100 makes this network the one tried first.
			ExampleActivity activity = open("ok" + network[0], 1, ration(network[0], network[1], 1));
			try {
				assertTrue(network[0], Host.drive(() -> activity.calls.contains("onReceiveAd"), 10000));
				// The view's package shows which network filled the slot; type 44's view is a
				// plain android.widget class.
				assertEquals(network[0], network[3], activity.adLayout.getChildAt(0).getClass().getPackage().getName());
				Host.tap(activity);
				assertTrue(network[0], activity.calls.contains("onClickAd"));
			} finally {
				// Hiding the layout lets the next iteration start clean even after a failed
				// assertion.
				activity.adLayout.setVisibility(View.GONE);
			}
			// Type 44 has no failing key, so only its success path is checked.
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

	/**
	 * A network that serves no full-screen ad rolls over; one that adds its own view is shown full screen
	 * through pushSubView's ad_type 6 branch.
	 */
	@Test
	public void fullScreenAdFillsTheLayout() throws Exception {
		// Type 47 is tried first and must roll over; type 23 then fills the layout.
		ExampleActivity activity = open("full", 6, ration("47", "zd", 1) + ", " + ration("23", "wb", 2));
		try {
			assertTrue(Host.drive(() -> activity.calls.contains("onReceiveAd"), 10000));
			View shown = activity.adLayout.getChildAt(0);
			assertTrue(shown instanceof com.wooboo.adlib_android.WoobooAdView);
			// A MATCH_PARENT height shows the ad_type 6 branch ran instead of banner sizing.
			assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, shown.getLayoutParams().height);
		} finally {
			activity.adLayout.setVisibility(View.GONE);
		}
	}

	/** An Adwo banner failure that carries an error code rolls over like the plain one. */
	@Test
	public void adwoFailureWithCodeRollsOver() throws Exception {
		ExampleActivity activity = open("adwocode", 1, ration("33", "adwo", 1) + ", " + ration("23", "wb", 2));
		try {
			assertTrue(Host.drive(() -> activity.calls.contains("onReceiveAd"), 10000));
			// A second adapter on the active ration adds a fresh Adwo banner to fail on.
			AdwoAdapter adapter = new AdwoAdapter(activity.adLayout, activity.adLayout.activeRation);
			adapter.handle();
			View banner = activity.adLayout.getChildAt(activity.adLayout.getChildCount() - 1);
			// A failure carrying an ErrorCode, fed in directly, must roll over to the type 23
			// view.
			adapter.onFailedToReceiveAd((AdwoAdView) banner, new ErrorCode("no ad"));
			assertTrue(Host.drive(() -> activity.adLayout.getChildAt(0) instanceof com.wooboo.adlib_android.WoobooAdView, 10000));
		} finally {
			activity.adLayout.setVisibility(View.GONE);
		}
	}

	/** When Suizong gives an ad but not its body, the next network is shown. */
	@Test
	public void suizongWithoutBodyRollsOver() throws Exception {
		// The recorded response fields are sent as HTTP headers with no body, and only for the
		// ADServerGetAPI path; every other path gets 500.
		JSONObject ad = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/suizong.json")), "UTF-8"));
		HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		api.createContext("/", exchange -> {
			boolean request = exchange.getRequestURI().getPath().endsWith("/ADServerGetAPI");
			for (Iterator<String> names = ad.keys(); request && names.hasNext();) {
				String name = names.next();
				exchange.getResponseHeaders().add(name, ad.optString(name));
			}
			// A length of -1 means no response body is sent.
			exchange.sendResponseHeaders(request ? 200 : 500, -1);
			exchange.close();
		});
		api.start();
		ExampleActivity activity = open("szbody", 1, ration("51", "sz", 1) + ", " + ration("1", "a14", 2));
		try {
			// Success is the AdMob view from the priority-2 ration.
			assertTrue(Host.drive(() -> activity.adLayout.getChildAt(0) instanceof com.google.ads.AdView, 10000));
		} finally {
			activity.adLayout.setVisibility(View.GONE);
			// Stopped in finally so the port is released even if the wait fails.
			api.stop(0);
		}
	}

	private static String ration(String type, String key, int priority) {
		// For example ration("23", "wb", 2) gives nid "n23-2", weight 0 and priority 2; only
		// priority 1 gets weight 100.
		return "{\"nid\": \"n" + type + "-" + priority + "\", \"type\": " + type + ", \"nname\": \"N\", \"weight\": "
				+ (priority == 1 ? 100 : 0) + ", \"priority\": " + priority + ", \"testmodel\": 0, \"key\": \"" + key + "\"}";
	}

	/** Opens the example with this config already cached, as after an earlier fetch. */
	private static ExampleActivity open(String key, int adType, String rations) {
		AlveLinManager.clear();
		// The cache key is key + adType + "entempConfig", so "ok1" with ad type 1 gives
		// "ok11entempConfig", which must match the key the manager builds for that layout.
		AlveLinManager.tempConfig.put(key + adType + "entempConfig", "{\"extra\": " + EXTRA + ", \"rations\": [" + rations + "]}");
		return Host.open(key, adType, true);
	}
}
