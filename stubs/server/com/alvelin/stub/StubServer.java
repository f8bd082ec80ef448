/*
 * Each request body is read whole, and answer routes on the path alone, ignoring the Host header
 * and the method, so all the stubbed hosts share one set of paths. serve then sends the resulting
 * Reply, and any exception while answering becomes a 400 whose body is the exception's text.
 */
package com.alvelin.stub;

import com.alvelin.AdsMOGOAction;
import com.alvelin.encryption.CryptUtils;
import com.alvelin.encryption.MD5;
import com.alvelin.encryption.SHA1;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the library's config and report servers (cfg0..cfg3 and test.adconfig.example), the geocode service,
 * the Suizong API, the WinsMedia API and the Baidu SDK stand-in's ad host: one JDK HttpServer on 127.0.0.1:80 (the
 * names in stubs/hosts) answering from stubs/data/. Each request it serves is printed as one line and kept in log();
 * count(path) tells how many requests to a path were answered 200.
 */
public class StubServer {
	static final String NID_SALT = "YOUR_NID_SALT";
	static final String SERIAL_KEY = "YOUR_SERIAL_KEY";
	static final File DATA = new File(System.getProperty("stub.data", "stubs/data"));
	private static final List<String> LOG = new CopyOnWriteArrayList<String>();
	private static final Map<String, Integer> COUNTS = new ConcurrentHashMap<String, Integer>();
	private static volatile String recordData;
	private static HttpServer server;

	/**
	 * Runs the server alone, from the project folder: java -cp target/test-classes:target/classes:(the android-all and
	 * httpclient jars) com.alvelin.stub.StubServer (its clients need -Djdk.net.hosts.file=stubs/hosts).
	 */
	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stub: listening on 127.0.0.1:80, data in " + DATA.getAbsolutePath());
	}

	/** Listens on 127.0.0.1:80 once this returns; a second call does nothing. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			server.createContext("/", StubServer::serve);
			server.start();
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** One line a request: method, host, path and query, status. */
	public static List<String> log() {
		return LOG;
	}

	/** Requests to this path answered 200, e.g. count("/impression.ashx"). */
	public static int count(String path) {
		return COUNTS.getOrDefault(path, 0);
	}

	/** The XML of the last RecordData upload whose nid matched. */
	public static String recordData() {
		return recordData;
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Reply r;
		try {
			r = answer(path, params(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(), ex.getResponseHeaders(), body);
		} catch (Exception e) {
			r = new Reply(400, e.toString());
		}
		String line = "stub: " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
				+ ex.getRequestURI() + " -> " + r.code;
		System.out.println(line);
		LOG.add(line);
		if (r.code == 200) {
			COUNTS.merge(path, 1, Integer::sum);
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		ex.getResponseBody().write(r.body);
		ex.close();
	}

	private static Reply answer(String path, Map<String, String> q, Headers in, Headers out, String body) throws Exception {
		switch (path) {
		case "/config.ashx": {
			File f = new File(DATA, q.get("appid") + ".config");
			if (!f.isFile()) {
				return new Reply(404, "no such key");
			}
			String name = ("128".equals(q.get("adtype")) ? "fullscreen" : "banner")
					+ ("cn".equalsIgnoreCase(q.get("country")) ? "_cn" : "_en");
			JSONObject config = new JSONObject(read(f.getName())).getJSONObject(name);
			if (config.getJSONObject("extra").optString("timestamp").equals(q.get("timestamp"))) {
				return new Reply(200, "[\"empty\"]");
			}
			return new Reply(200, config.toString());
		}
		case "/request.ashx":
		case "/impression.ashx":
		case "/click.ashx":
		case "/blank.ashx":
		case "/audience.ashx":
		case "/Action.ashx":
		case "/click":
		case "/clicklog":
			return new Reply(200, "OK");
		case "/RecordData.ashx": {
			Map<String, String> form = params(body);
			if (!AdsMOGOAction.convertToHex(form.get("appid") + form.get("data") + NID_SALT).equals(form.get("nid"))) {
				return new Reply(403, "bad nid");
			}
			recordData = form.get("data");
			return new Reply(200, "OK");
		}
		case "/update.ashx": {
			String name = q.get("appid") + ".update.json";
			return new Reply(200, new File(DATA, name).isFile() ? read(name) : "[]");
		}
		case "/custom.ashx":
		case "/exchange.ashx": {
			JSONObject ads = new JSONObject(read("custom.json"));
			JSONObject ad = ads.optJSONObject(String.valueOf(q.get("nid")));
			if (path.equals("/exchange.ashx")) {
				for (Iterator<String> it = ads.keys(); ad == null && it.hasNext();) {
					JSONObject each = ads.getJSONObject(it.next());
					ad = each.optString("appid").equals(q.get("appid")) ? each : null;
				}
			}
			return new Reply(200, ad == null ? "{}" : ad.toString());
		}
		case "/maps/api/geocode/json":
			return new Reply(200, geocode(q.get("latlng")));
		case "/mobile/ADServerGetAPI":
			if (!signed(in, "null", "appkey", "uuid", "client", "ip", "density", "aw", "ah", "pw", "ph")) {
				return new Reply(403, "bad pcheck or icheck");
			}
			if (in.getFirst("appkey").isEmpty()) {
				out.add("status", "0");
				out.add("msg", "no ad for an empty appkey");
			} else {
				JSONObject ad = new JSONObject(read("suizong.json"));
				for (Iterator<String> it = ad.keys(); it.hasNext();) {
					String key = it.next();
					out.add(key, ad.getString(key));
				}
			}
			return new Reply(200, "");
		case "/mobile/ADServerGetBodyAPI":
			if (!signed(in, "", "adid", "updatetime")) {
				return new Reply(403, "bad pcheck or icheck");
			}
			return new Reply(200, "text/html; charset=utf-8", read("suizong.html").getBytes(StandardCharsets.UTF_8));
		case "/mobile/ADServerShowAPI":
		case "/mobile/ADServerClickAPI":
			if (!signed(in, "null", "appkey", "uuid", "client", "ip", "adid", "updatetime", "pw", "ph", "density", "aw", "ah")) {
				return new Reply(403, "bad pcheck or icheck");
			}
			out.add("result", "1");
			return new Reply(200, "");
		case "/webviewAdReq":
		case "/webviewAdClick": {
			String appKey = in.getFirst("appkey") == null ? "" : in.getFirst("appkey");
			String key = CryptUtils.getString(appKey);
			new JSONObject(CryptUtils.decrypt(body, key, false));
			String json = "{\"errorcode\":\"0\"}";
			if (path.equals("/webviewAdReq")) {
				json = appKey.isEmpty() ? "{\"errorcode\":\"1\",\"errormsg\":\"no ad for an empty appkey\"}" : read("wins.json");
			}
			return new Reply(200, CryptUtils.encrypt(json, key, false));
		}
		case "/pic.png":
			return file("baidu.png");
		default:
			if (path.startsWith("/img/") || path.startsWith("/apk/")) {
				return file(path.substring(5));
			}
			return new Reply(404, "not found");
		}
	}

	/**
	 * The Suizong adapter's check: pcheck is the SHA1 of the named headers joined (a missing one as nul), icheck the
	 * MD5 of pcheck and the serial key.
	 */
	private static boolean signed(Headers in, String nul, String... names) {
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			String value = in.getFirst(name);
			sb.append(value == null ? nul : value);
		}
		String pcheck = SHA1.SHA(sb.toString());
		return pcheck.equals(in.getFirst("pcheck")) && MD5.MD5Encode(pcheck + SERIAL_KEY).equals(in.getFirst("icheck"));
	}

	/** The nearest place in places.json, as the geocode service answers it. */
	private static String geocode(String latlng) throws Exception {
		String[] ll = latlng.split(",");
		double lat = Double.parseDouble(ll[0]);
		double lng = Double.parseDouble(ll[1]);
		JSONArray places = new JSONArray(read("places.json"));
		JSONObject best = null;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < places.length(); i++) {
			JSONObject p = places.getJSONObject(i);
			// This is the squared difference in degrees, not a distance on the globe: for (1, 1),
			// a place at (0, 0) gives 2 and one at (3, 1) gives 4, so (0, 0) wins; an empty
			// places.json leaves best null and the request ends as a 400.
			double d = Math.pow(p.getDouble("lat") - lat, 2) + Math.pow(p.getDouble("lng") - lng, 2);
			if (d < bestDistance) {
				bestDistance = d;
				best = p;
			}
		}
		// The Google Geocoding API answers with geometry, place ids and often several results;
		// this stub gives one result with just three components and a formatted address, and no
		// status but OK.
		JSONArray components = new JSONArray();
		components.put(component(best.getString("locality"), "locality"));
		components.put(component(best.getString("area"), "administrative_area_level_1"));
		components.put(component(best.getString("country"), "country"));
		JSONObject result = new JSONObject();
		result.put("address_components", components);
		result.put("formatted_address", best.getString("locality") + ", " + best.getString("area"));
		JSONObject answer = new JSONObject();
		answer.put("status", "OK");
		answer.put("results", new JSONArray().put(result));
		return answer.toString();
	}

	private static JSONObject component(String name, String type) throws Exception {
		JSONObject c = new JSONObject();
		c.put("long_name", name);
		c.put("short_name", name);
		c.put("types", new JSONArray().put(type).put("political"));
		return c;
	}

	private static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				map.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static String read(String name) throws IOException {
		return Files.readString(new File(DATA, name).toPath());
	}

	private static Reply file(String name) throws IOException {
		File f = new File(DATA, name);
		if (!f.isFile()) {
			return new Reply(404, "not found");
		}
		// not image/png: for that type the JDK's URL.getContent() gives an ImageProducer, where Android gives a stream
		return new Reply(200, name.endsWith(".png") ? "application/octet-stream" : "application/vnd.android.package-archive",
				Files.readAllBytes(f.toPath()));
	}

	private static class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		Reply(int code, String text) {
			this(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}
}
