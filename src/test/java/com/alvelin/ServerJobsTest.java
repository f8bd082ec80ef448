/*
 * Runs the library against StubServer, started once for the whole class, and checks what reached
 * it by counting lines that StubServer.log() gained since each test began. Every test clears
 * AlveLinManager first, opens its screens through open() with express mode off, and drives the
 * main looper until a condition holds; hide() then sets each opened layout GONE. The
 * AbroadGeocoder shadow makes every reverse geocode answer one address with country code CN.
 * Private static flags are forced by reflection before runs that depend on them.
 */
package com.alvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alvelin.example.ExampleActivity;
import com.alvelin.example.Host;
import com.alvelin.stub.StubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServerJobsTest.AbroadGeocoder.class)
public class ServerJobsTest {
	/**
	 * Every screen open() made in the current test, so hide() reaches all of them and not only the
	 * last.
	 */
	private final List<ExampleActivity> opened = new ArrayList<ExampleActivity>();
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	@Before
	public void clear() {
		AlveLinManager.clear();
	}

	@After
	public void hide() {
		for (ExampleActivity activity : opened) {
			activity.adLayout.setVisibility(View.GONE);
		}
	}

	/** The online config is fetched once, cached, used again within the expiry and kept on ["empty"]. */
	@Test
	public void onlineConfigIsCachedAndKeptOnEmpty() throws Exception {
		// Log size at the start; logged() counts only lines after this index, so requests from
		// earlier tests are ignored.
		int from = StubServer.log().size();
		assertTrue(shown(open("online")));
		// Takes the first value in tempConfig; the next line requires it to contain online- and to
		// be stored in the prefs file named after the key.
		String cached = AlveLinManager.tempConfig.values().iterator().next();
		SharedPreferences prefs = app.getSharedPreferences("online", Context.MODE_PRIVATE);
		assertTrue(cached.contains("online-") && prefs.getAll().containsValue(cached));
		assertTrue(shown(open("online")));
		// Two openings but one config request: the second screen was served without asking the
		// server.
		assertEquals(1, logged(from, "/config.ashx?appid=online"));
		AlveLinManager.clear();
		assertTrue(shown(open("online")));
		// After clear(), exactly one config request carrying a timestamp and answered with 200
		// must appear since from.
		assertEquals(1, logged(from, "/config.ashx?appid=online", "&timestamp=", "-> 200"));
		// The prefs still hold the first cached value after that refetch.
		assertTrue(prefs.getAll().containsValue(cached));
	}

	/** Pings reach the server; failed ones are stored and, after the next config fetch, uploaded and cleared. */
	@Test
	public void failedPingsAreStoredThenUploaded() throws Exception {
		int from = StubServer.log().size();
		assertTrue(shown(open("ping")));
		// Both the request ping and the impression ping must be answered with 200 before the
		// server goes down.
		assertTrue(Host.drive(() -> logged(from, "/request.ashx?appid=ping", "-> 200") == 1
				&& logged(from, "/impression.ashx?appid=ping", "-> 200") == 1, 10000));
		// With the server stopped, the second screen's pings are expected to end up in DataBackup
		// with one request and one impression.
		StubServer.stop();
		try {
			assertTrue(shown(open("ping")));
			assertTrue(Host.drive(() -> Host.storedReports().matches(".*<Aid>ping</Aid>.*<Requests>1</Requests><Impressions>1</Impressions>.*"), 10000));
		} finally {
			// Restarted in finally, so later tests and stopServer find it running even when the
			// asserts above fail.
			StubServer.start();
		}
		// Clearing makes the next opening fetch the config again, which the test expects to upload
		// the stored reports.
		AlveLinManager.clear();
		assertTrue(shown(open("ping")));
		assertTrue(Host.drive(() -> String.valueOf(StubServer.recordData()).contains("<Aid>ping</Aid>"), 10000));
		assertEquals("", Host.storedReports());
	}

	/** A house app ad is shown; a tap opens its dialog, whose Download starts UpdateService and is reported. */
	@Test
	public void houseAppAdDownloadsFromItsDialog() throws Exception {
		int from = StubServer.log().size();
		ExampleActivity activity = open("houseapp");
		assertTrue(shown(activity));
		// The house ad is a group whose first child is an ImageView; a non-null drawable shows
		// that its image was set.
		assertNotNull(((ImageView) ((ViewGroup) activity.adLayout.getChildAt(0)).getChildAt(0)).getDrawable());
		Host.tap(activity);
		// ShadowAlertDialog returns the most recent dialog, which the tap is expected to have
		// opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Example Game", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertStartsUpdate("http://cfg0.adconfig.example/apk/example.apk");
		// Both the close callback and exactly one click report with download=1 answered 200 are
		// required.
		assertTrue(Host.drive(() -> activity.calls.contains("onCloseMogoDialog")
				&& logged(from, "/click.ashx?appid=houseapp", "&download=1", "-> 200") == 1, 10000));
	}

	/** A newer version in the config's extra brings the update dialog, whose button starts UpdateService. */
	@Test
	public void newerVersionOffersUpdate() throws Exception {
		open("updatekey");
		// No tap is needed: the update dialog is awaited for up to 15 s after opening.
		assertTrue(Host.drive(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertStartsUpdate("http://cfg0.adconfig.example/apk/example.apk");
	}

	/** The install report is sent once, and a later action() sends none after its 200. */
	@Test
	public void installReportIsSentOnce() throws Exception {
		int from = StubServer.log().size();
		// Forcing isSend to false before each call means the second call's silence cannot come
		// from that flag.
		setStatic(AdsMOGOAction.class, "isSend", false);
		AdsMOGOAction.action(app, "action");
		// Also waits until no thread is running AdsMOGOAction code, so the first report's work
		// after its 200 is done before the second call.
		assertTrue(Host.drive(() -> logged(from, "/Action.ashx?cid=action", "-> 200") == 1 && !reporting(), 10000));
		setStatic(AdsMOGOAction.class, "isSend", false);
		AdsMOGOAction.action(app, "action");
		// Passes only if drive times out: for 2 s no second Action request may appear.
		assertFalse(Host.drive(() -> logged(from, "/Action.ashx?cid=action") > 1, 2000));
	}

	/** A last known location abroad refetches that country's config and reports the audience with the city. */
	@Test
	public void locationAbroadRefetchesConfigAndReportsCity() throws Exception {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("860000000000001");
		// The network says us while the geocoder says CN, so a config fetch with country=cn can
		// only follow the location.
		shadowOf(phone).setNetworkCountryIso("us");
		setStatic(AlveLinLayout.class, "isEmulator", false);
		Location beijing = new Location(LocationManager.GPS_PROVIDER);
		beijing.setLatitude(39.90);
		beijing.setLongitude(116.40);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, beijing);
		int from = StubServer.log().size();
		ExampleActivity activity = open("where");
		assertTrue(Host.drive(() -> logged(from, "/config.ashx?appid=where", "&country=cn") == 1
				&& logged(from, "/audience.ashx?appid=where") == 1, 15000));
		// No audience request may carry an empty city parameter, so a city reached the report.
		assertEquals(0, logged(from, "/audience.ashx?appid=where", "&city=&"));
		// Waits up to 5 s for the manager's first ration to have type 27.
		assertTrue(Host.drive(() -> activity.adLayout.alveLinManager.rationsList.get(0).type == 27, 5000));
	}

	/** Suizong and WinsMedia ads are shown from their servers, and a tap on each is reported to them. */
	@Test
	public void serverApiNetworksShowAndReportTaps() throws Exception {
		// Each pair holds a key and the server path that a tap on that network's ad must reach.
		for (String[] network : new String[][] {{"suizongkey", "/mobile/ADServerClickAPI"}, {"winskey", "/webviewAdClick"}}) {
			int from = StubServer.log().size();
			ExampleActivity activity = open(network[0]);
			assertTrue(Host.drive(() -> activity.calls.contains("onReceiveAd")
					&& activity.adLayout.getChildAt(0) instanceof WebView, 15000));
			Host.tap(activity);
			assertTrue(Host.drive(() -> logged(from, network[1], "-> 200") == 1, 10000));
		}
	}

	@Implements(Geocoder.class)
	public static class AbroadGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setCountryCode("CN");
			return Collections.singletonList(address);
		}
	}

	/**
	 * Opens with ad type 1 and express off, and records the screen for hide().
	 */
	private ExampleActivity open(String key) {
		ExampleActivity activity = Host.open(key, 1, false);
		opened.add(activity);
		return activity;
	}

	private static boolean shown(ExampleActivity activity) throws InterruptedException {
		return Host.drive(() -> activity.calls.contains("onReceiveAd"), 15000);
	}

	/**
	 * Counts log lines from index from onward that contain every part; for example, a config path
	 * with "-> 200" counts only config requests answered with 200. With no parts, every line
	 * counts.
	 */
	private static long logged(int from, String... parts) {
		List<String> log = StubServer.log();
		return log.subList(from, log.size()).stream().filter(line -> Arrays.stream(parts).allMatch(line::contains)).count();
	}

	/**
	 * getNextStartedService removes the intent it returns, so each call checks a different service
	 * start; the intent must name UpdateService and carry link as mogo_link.
	 */
	private void assertStartsUpdate(String link) throws InterruptedException {
		assertTrue(Host.drive(() -> shadowOf(app).peekNextStartedService() != null, 10000));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(link, service.getStringExtra("mogo_link"));
	}

	/**
	 * True while any live thread has a frame in AdsMOGOAction or in a nested or anonymous class of
	 * it, since those class names start with its name.
	 */
	private static boolean reporting() {
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(frame -> frame.getClassName().startsWith(AdsMOGOAction.class.getName()));
	}

	/**
	 * getDeclaredField finds only fields declared by owner itself, private ones included, so name
	 * must not be inherited.
	 */
	private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
