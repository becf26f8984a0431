// Stand-in for the app's feed servers (config, content api, shows api, schedules, geo-IP, video policy, images):
// one HTTP server reached as the JVM's http proxy, answering every *.media.example request from catalogue.json.
package feedserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedServer {
	private static final String IMG = "http://images.media.example/";
	private static final int[] KBPS = {110, 200, 400, 600, 800, 1500, 3500};
	private static final Pattern POLICY = Pattern.compile("/videos/(\\d+)/policy");
	private static final Pattern TAXONOMY = Pattern.compile("/taxonomy/([^/]+)/contents");
	private static final Pattern CONTENT = Pattern.compile("/contents/content\\.example/(.+)");

	// A video with its show
	private record Video(JsonObject show, JsonObject v) {
		String s(String k) { return v.get(k).getAsString(); }
		String tail() { return "tv-shows/" + show.get("slug").getAsString() + "/videos/" + s("slug"); }
	}

	private final HttpServer mServer;
	private final JsonObject mCat;
	private final List<JsonObject> mShows = new ArrayList<>();
	private final List<Video> mVideos = new ArrayList<>(); // newest first

	private FeedServer(HttpServer server, JsonObject cat) {
		mServer = server;
		mCat = cat;
		for (JsonElement s : cat.getAsJsonArray("shows")) {
			mShows.add(s.getAsJsonObject());
			for (JsonElement v : s.getAsJsonObject().getAsJsonArray("videos")) mVideos.add(new Video(s.getAsJsonObject(), v.getAsJsonObject()));
		}
		mVideos.sort(Comparator.comparing((Video x) -> x.s("published")).reversed());
	}

	public static FeedServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		String json = new String(Files.readAllBytes(Paths.get("stubs/feedserver/catalogue.json")), StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		FeedServer fs = new FeedServer(server, JsonParser.parseString(json).getAsJsonObject());
		server.createContext("/", fs::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "feed-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return fs;
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		FeedServer fs = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("FeedServer on port " + fs.getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] out = null;
		String type = "application/json";
		try {
			// Proxy requests carry an absolute URI; direct ones only a path and the Host header.
			URI u = ex.getRequestURI();
			String host = u.getHost() != null ? u.getHost() : ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			Object body = route(host, u.getRawPath(), query(u.getRawQuery()), ex.getRemoteAddress().getAddress());
			if (body == null) status = 404;
			else if (body instanceof byte[]) {
				out = (byte[]) body;
				type = "image/png";
			} else out = body.toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 500;
		}
		if (out == null) {
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		}
		ex.close();
	}

	private Object route(String host, String path, Map<String, String> q, InetAddress from) throws Exception {
		Matcher m;
		switch (host) {
			case "config.media.example":
				return path.matches("/configs/[^/]+\\.json") ? mCat.get("config") : null;
			case "geoip.media.example":
				JsonObject geo = new JsonObject();
				geo.addProperty("region", region(from));
				return geo;
			case "services.media.example":
				m = POLICY.matcher(path);
				Video pv = m.matches() ? byId(m.group(1)) : null;
				String locale = q.get("locale");
				if (pv == null || locale == null) return null;
				JsonObject policy = new JsonObject();
				policy.addProperty("content_id", pv.v.get("content_id").getAsLong());
				policy.addProperty("locale", locale);
				policy.addProperty("allowed", allowed(pv.v, locale));
				return policy;
			case "api.media.example":
				if ((m = TAXONOMY.matcher(path)).matches()) return taxonomy(m.group(1), q.get("formFilter"));
				if ((m = CONTENT.matcher(path)).matches()) return content(m.group(1));
				return path.equals("/tv-schedules") ? schedule() : null;
			case "mws.media.example":
				if (path.equals("/api/v1/showsites/show/")) return objects(shows());
				return path.equals("/api/v1/apps/app/") ? objects(mCat.getAsJsonArray("apps")) : null;
			case "images.media.example":
				return png(path);
			default:
				return null;
		}
	}

	// Loopback or this machine's own address -> local region
	private String region(InetAddress a) throws IOException {
		boolean local = a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null;
		return mCat.get(local ? "localRegion" : "otherRegion").getAsString();
	}

	// "allowed" lists the only regions, "blocked" the excluded ones; neither means everywhere.
	private static boolean allowed(JsonObject v, String region) {
		JsonPrimitive r = new JsonPrimitive(region);
		if (v.has("allowed")) return v.getAsJsonArray("allowed").contains(r);
		return !v.has("blocked") || !v.getAsJsonArray("blocked").contains(r);
	}

	private Video byId(String id) {
		for (Video x : mVideos) if (x.s("content_id").equals(id)) return x;
		return null;
	}

	private JsonObject showById(String id) {
		for (JsonObject s : mShows) if (s.get("series_id").getAsString().equals(id)) return s;
		return null;
	}

	private JsonObject taxonomy(String node, String form) {
		JsonObject show = showById(node);
		if (show == null && !node.equals("Discovery")) return null;
		JsonArray list = new JsonArray();
		for (Video x : mVideos) {
			if ((show == null || x.show == show) && (form == null || form.equals(x.s("form")))) list.add(body(x));
		}
		JsonObject o = new JsonObject();
		o.add("contents", list);
		return o;
	}

	// The feed of one href: that video, then the rest of its show
	private JsonObject content(String encoded) throws Exception {
		String tail = URLDecoder.decode(URLDecoder.decode(encoded, "UTF-8"), "UTF-8");
		Video hit = null;
		for (Video x : mVideos) if (x.tail().equals(tail)) hit = x;
		if (hit == null) return null;
		JsonArray list = new JsonArray();
		list.add(body(hit));
		for (Video x : mVideos) if (x.show == hit.show && x != hit) list.add(body(x));
		JsonObject page = new JsonObject();
		page.add("body", list);
		JsonArray pages = new JsonArray();
		pages.add(page);
		JsonObject o = new JsonObject();
		o.addProperty("content_status", "OK");
		o.add("node_value", hit.show.get("series_id"));
		o.add("pages", pages);
		return o;
	}

	private static JsonObject body(Video x) {
		JsonObject p = new JsonObject();
		long id = x.v.get("content_id").getAsLong();
		p.addProperty("content_id", id);
		p.addProperty("reference_id", "ref-" + id);
		p.addProperty("href", "http://dsc.media.example/" + x.tail());
		p.addProperty("form", x.s("form"));
		p.add("series_title", x.show.get("name"));
		p.addProperty("episode_title", x.s("title"));
		p.addProperty("thumbnail_url", IMG + "videos/" + id + ".png");
		JsonArray mp4 = new JsonArray();
		for (int k : KBPS) mp4.add("http://videos.media.example/" + id + "/" + k + "k.mp4");
		p.add("mp4_renditions", mp4);
		JsonObject b = new JsonObject();
		b.add("payload", p);
		return b;
	}

	private JsonArray shows() {
		JsonArray a = new JsonArray();
		for (JsonObject s : mShows) {
			String slug = s.get("slug").getAsString();
			JsonObject o = new JsonObject();
			for (String k : new String[] {"series_id", "name", "about", "google_play_download_link"}) if (s.has(k)) o.add(k, s.get(k));
			o.addProperty("url", "http://dsc.media.example/tv-shows/" + slug);
			o.addProperty("badge_url", IMG + "shows/" + slug + "/badge.png");
			o.addProperty("about_image_url", IMG + "shows/" + slug + "/about.png");
			o.addProperty("about_image_retina_url", IMG + "shows/" + slug + "/about@2x.png");
			a.add(o);
		}
		return a;
	}

	private static JsonObject objects(JsonArray list) {
		JsonObject o = new JsonObject();
		o.add("objects", list);
		return o;
	}

	// Contiguous slots cycling through the shows from yesterday 00:00 UTC to the end of the third day ahead,
	// leaving out the one slot that starts first at least 3 hours from now.
	private JsonObject schedule() {
		long now = System.currentTimeMillis() / 1000, today = now - now % 86400;
		boolean gapDone = false;
		JsonArray items = new JsonArray();
		int i = 0;
		for (long t = today - 86400; t < today + 4 * 86400; i++) {
			JsonObject s = mShows.get(i % mShows.size());
			int len = s.get("slot").getAsInt();
			if (!gapDone && t >= now + 3 * 3600) gapDone = true;
			else {
				JsonArray vs = s.getAsJsonArray("videos");
				JsonObject it = new JsonObject();
				it.addProperty("gmtBroadcastDate", DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochSecond(t)));
				it.addProperty("slotLength", len);
				it.add("showId", s.get("series_id"));
				it.add("displayTitle", s.get("name"));
				it.add("displayEpisodeTitle", vs.get((i / mShows.size()) % vs.size()).getAsJsonObject().get("title"));
				it.add("displayDescription", s.get("about"));
				it.add("parentalRating", s.get("rating"));
				items.add(it);
			}
			t += len * 60L;
		}
		JsonObject o = new JsonObject();
		o.add("items", items);
		return o;
	}

	// Solid colour from the path's hash; badges and icons square, the rest 16:9
	private static byte[] png(String path) throws IOException {
		boolean square = path.contains("badge") || path.contains("icon");
		int w = square ? 150 : 320, h = square ? 150 : 180;
		int[] px = new int[w * h];
		Arrays.fill(px, path.hashCode() & 0xffffff);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, w, h, px, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new HashMap<>();
		if (raw != null) for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return q;
	}
}
