// Stand-in for the tracker server that commands the GPS devices: keeps accounts, devices, fences, messages, tracks, numbers, alarm settings, orders and voice clips in memory (seeded from stubs/tracker/seed.json) and answers the app's /android/N/s1 requests.
package tracker;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import static java.nio.charset.StandardCharsets.*;

/**
 * Runs an embedded HTTP server that answers the app's numbered /android/N/s1 requests with JSON
 * and serves /files/ downloads. reseed loads seed.json, indexes its lists by id, turns relative
 * "ago" minutes into timestamps and builds a track history for each device. handle parses the
 * query string and a form or multipart body into string and byte maps, then answer dispatches on N
 * and reads or changes the shared maps. Every method that touches that state is synchronized on
 * the instance, so requests on pool threads see consistent data. A successful reply gets errcode
 * 0; a Fail becomes errcode 1 with its message, and any other runtime exception gives a generic
 * message.
 */
public class TrackerServer {
	static final String SEED = "stubs/tracker/seed.json", FILES = "stubs/tracker/files/", SALT = "YOUR_SIGNATURE_SALT";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/**
	 * Padded with spaces so that answer's contains(" " + n + " ") matches whole numbers only: "1"
	 * matches, but "16", which appears only as part of no entry, does not.
	 */
	static final String PATHS = " 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 18 19 20 25 26 28 29 30 31 32 ";
	/**
	 * Maps an object_id of request 6 to the status field that its onoff value is written to; ids
	 * 3, 11 and 12 are handled separately.
	 */
	static final Map<String, String> CONTROL = new HashMap<>();
	static {
		// Alternating id and field name, so the loop below steps by two.
		String[] c = "1 call_monitor 2 acc 4 gps_status 5 overspeed_warn 6 lowpower_warn 7 is_defend 8 shake_warn 9 sos_mode 10 acc_warn 13 nopower_warn 14 pet_lamp 15 door_open 16 big_lamp".split(" ");
		for (int i = 0; i < c.length; i += 2) CONTROL.put(c[i], c[i + 1]);
	}
	final HttpServer http;
	final ExecutorService pool = Executors.newCachedThreadPool();
	final String base;
	/**
	 * seed stays as parsed; reseed works on a deep copy so that request 6 with object_id 12 can
	 * restore a device's original status from it.
	 */
	JsonObject seed, app, ad;
	Map<String, JsonObject> accounts, devices, fences, messages, voices, orders;
	Map<String, List<JsonObject>> hist;
	Map<String, byte[]> uploads;
	/**
	 * Shared counter for new fence, account, order and voice ids; reseed sets it to 9000, so the
	 * first created id is "9001".
	 */
	int nextId;

	/**
	 * Its message is sent to the client as errmsg, unlike other runtime exceptions.
	 */
	static class Fail extends RuntimeException {
		Fail(String m) { super(m); }
	}

	public static TrackerServer start(String host, int port) {
		try {
			return new TrackerServer(host, port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	TrackerServer(String host, int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		// Reads the bound port instead of the argument, so port 0 (any free port) still gives a
		// usable base URL.
		base = "http://" + host + ":" + http.getAddress().getPort() + "/";
		// State must exist before the context is registered and the server starts taking requests.
		reseed();
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public static void main(String[] args) {
		// Prints the URL so a caller that passed no port learns the one chosen.
		System.out.println(start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
	}

	public String url() { return base + "android/"; }

	public void stop() {
		http.stop(0);
		// shutdownNow interrupts worker threads still handling requests.
		pool.shutdownNow();
	}

	/**
	 * Marks an order paid so that request 32 reports pay_status "1"; an unknown id throws
	 * IllegalArgumentException.
	 */
	public synchronized void setOrderPaid(String orderId) {
		JsonObject o = orders.get(orderId);
		if (o == null) throw new IllegalArgumentException("no order " + orderId);
		o.addProperty("pay_status", "1");
	}

	/**
	 * Rereads the file on every call, discarding all accounts, fences, orders and uploads created
	 * since.
	 */
	public synchronized void reseed() {
		try {
			seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		JsonObject s = seed.deepCopy();
		long now = System.currentTimeMillis();
		app = s.getAsJsonObject("app");
		ad = s.getAsJsonObject("ad");
		accounts = index(s, "accounts", "account_id");
		devices = index(s, "devices", "device_id");
		fences = index(s, "fences", "fence_id");
		messages = index(s, "messages", "id");
		voices = index(s, "voices", "id");
		orders = new HashMap<>();
		hist = new HashMap<>();
		uploads = new HashMap<>();
		nextId = 9000;
		// Converts minutes ago into epoch milliseconds and drops "ago" from the reply data; e.g.
		// ago 30 gives now - 1,800,000.
		for (JsonObject m : messages.values()) m.addProperty("t", String.valueOf(now - m.remove("ago").getAsLong() * 60000));
		for (JsonObject v : voices.values()) v.addProperty("time", String.valueOf(now - v.remove("ago").getAsLong() * 60000));
		// Midnight today in the default time zone; history never starts before it.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long day = c.getTimeInMillis();
		int i = 0;
		for (JsonObject d : devices.values()) {
			JsonObject loc = d.getAsJsonObject("location");
			// The first device (in seed order) ends 2 minutes ago, the next 3, and so on, but
			// never before midnight.
			long end = Math.max(day, now - (2 + i++) * 60000L);
			loc.addProperty("bd_lonlat", bd(str(loc, "lonlat")));
			loc.addProperty("time", String.valueOf(end));
			List<JsonObject> h = new ArrayList<>();
			hist.put(str(d, "device_id"), h);
			// "route" wins over "track"; route devices also move on demand through request 2
			// object 1.
			JsonArray pts = d.has("route") ? d.getAsJsonArray("route") : d.getAsJsonArray("track");
			// A device with neither keeps an empty history, which request 14 then returns as an
			// empty list.
			if (pts == null) continue;
			// one point every 10 minutes (closer early in the day) up to the device's location and time
			int n = 12, len = pts.size();
			// Ten minutes, or less just after midnight: at 00:30 with end 00:28 the step is
			// 1,680,000 / 12 = 140,000 ms.
			long step = Math.min(600000, (end - day) / n);
			JsonObject q = loc.deepCopy();
			// The wrapped index walks backwards through the points; with 5 points and n 12 it is 4
			// here and at k=0, 0 at k=1 and 0 again at k=11, so the first sample has speed 0.
			q.addProperty("lonlat", pts.get(((1 - n) % len + len) % len).getAsString());
			for (int k = 0; k < n; k++) {
				// Speed is computed as if the distance was covered in a tenth of the step.
				move(q, pts.get(((k + 1 - n) % len + len) % len).getAsString(), step / 10);
				// Samples are spaced one step apart, the last (k = n-1) at end.
				long t0 = end - (n - 1 - k) * step;
				// Each sample covers 90% of its step, cut off at the current time.
				h.add(point(q, t0, Math.min(now, t0 + step * 9 / 10)));
			}
		}
	}

	/**
	 * LinkedHashMap keeps seed order; a repeated key keeps the later object. The stored objects
	 * are the ones inside s, not copies.
	 */
	static Map<String, JsonObject> index(JsonObject s, String list, String key) {
		Map<String, JsonObject> m = new LinkedHashMap<>();
		for (JsonElement e : s.getAsJsonArray(list)) m.put(str(e.getAsJsonObject(), key), e.getAsJsonObject());
		return m;
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "application/json;charset=UTF-8";
		byte[] out;
		int code = 200;
		// Uploaded voice clips and files on disk are served raw with a type chosen by extension; a
		// missing file gives 404 with no body.
		if (path.startsWith("/files/")) {
			String name = path.substring(7);
			out = file(name);
			if (out == null) {
				code = 404;
				out = new byte[0];
			}
			type = name.endsWith(".png") ? "image/png" : name.endsWith(".apk") ? "application/vnd.android.package-archive" : name.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
		} else {
			JsonObject r;
			try {
				Map<String, String> p = new HashMap<>();
				Map<String, byte[]> f = new HashMap<>();
				// The query is parsed before the body, so a body field overwrites a query field of
				// the same name.
				form(ex.getRequestURI().getRawQuery(), p);
				byte[] body = ex.getRequestBody().readAllBytes();
				String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				// The boundary is taken from the header with or without quotes.
				if (ct.startsWith("multipart/form-data")) multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p, f);
				else form(new String(body, UTF_8), p);
				Matcher m = Pattern.compile("/android/(\\d+)/s1").matcher(path);
				if (!m.matches()) throw new Fail("接口不存在");
				r = answer(m.group(1), p, f);
				r.addProperty("errcode", 0);
				r.addProperty("errmsg", "ok");
			} catch (RuntimeException e) {
				if (!(e instanceof Fail)) e.printStackTrace();
				r = new JsonObject();
				r.addProperty("errcode", 1);
				r.addProperty("errmsg", e instanceof Fail ? e.getMessage() : "参数错误");
			}
			out = GSON.toJson(r).getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// A length of -1 tells HttpServer there is no body, which is why empty output is not
		// written.
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		if (out.length > 0) ex.getResponseBody().write(out);
		ex.close();
	}

	/**
	 * Uploads are looked up first; disk names containing "/" are refused so a request cannot leave
	 * the files folder through a subpath.
	 */
	synchronized byte[] file(String name) throws IOException {
		if (uploads.containsKey(name)) return uploads.get(name);
		Path p = Paths.get(FILES, name);
		return name.contains("/") || !Files.isRegularFile(p) ? null : Files.readAllBytes(p);
	}

	/**
	 * Pairs without "=" or with an empty key are skipped; a later duplicate key overwrites an
	 * earlier one.
	 */
	static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> f) {
		// ISO-8859-1 maps each byte to one char, so indexes found in the string cut the binary
		// file data exactly and getBytes restores it.
		String s = new String(body, ISO_8859_1), d = "--" + boundary;
		for (int i = s.indexOf(d); i >= 0; ) {
			int h = i + d.length(), e = s.indexOf("\r\n\r\n", h), n = e < 0 ? -1 : s.indexOf("\r\n" + d, e);
			// "--" right after a delimiter marks the final one; a part without a header end or
			// following delimiter stops parsing.
			if (s.startsWith("--", h) || n < 0) break;
			String head = s.substring(h, e);
			byte[] data = s.substring(e + 4, n).getBytes(ISO_8859_1);
			Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
			String name = m.find() ? m.group(1) : "";
			// Parts with a filename go to the byte map, others to the string map as UTF-8; a part
			// without a name is stored under "".
			if (head.contains("filename=")) f.put(name, data);
			else p.put(name, new String(data, UTF_8));
			// Skips the CRLF so the next round starts at the following delimiter.
			i = n + 2;
		}
	}

	synchronized JsonObject answer(String n, Map<String, String> p, Map<String, byte[]> f) {
		String t = p.get("t");
		if (!PATHS.contains(" " + n + " ")) throw new Fail("接口不存在");
		// Every request except 15 (update check) must carry t and signature equal to the MD5 hex
		// of t followed by SALT.
		if (!n.equals("15") && (t == null || !md5(t + SALT).equals(p.get("signature")))) throw new Fail("签名错误");
		JsonObject r = new JsonObject(), a, d;
		long now = System.currentTimeMillis();
		switch (n) {
		case "1":
			a = byName(p.get("account"));
			if (a == null) throw new Fail("账号不存在");
			// Passwords are compared as stored plain text.
			if (!str(a, "password").equals(p.get("password"))) throw new Fail("密码错误");
			r.add("account", pick(a, "account_id", "user_name", "nick_name", "mobile"));
			r.add("ad", ad.deepCopy());
			r.getAsJsonObject("ad").addProperty("img", abs(str(ad, "img")));
			break;
		case "28": {
			List<JsonObject> l = owned(acc(p));
			// page_num is 1-based: page_size 50 and page_num 2 give from 50; subList is clamped so
			// a page past the end returns an empty dt, while total_count stays the full count.
			int size = Integer.parseInt(p.getOrDefault("page_size", "50")), from = (Integer.parseInt(p.getOrDefault("page_num", "1")) - 1) * size;
			r.addProperty("total_count", l.size());
			r.add("dt", beans(l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()))));
			break;
		}
		case "3":
			r.add("dt", beans(owned(acc(p))));
			break;
		case "4":
			a = acc(p);
			d = null;
			// Looks the device up by IMEI; the owner check follows because dev() only finds
			// devices already bound.
			for (JsonObject x : devices.values()) if (str(x, "imei").equals(p.get("imei"))) d = x;
			if (d == null) throw new Fail("设备不存在");
			// An empty owner means unbound; binding stores the caller's account id.
			if (!str(d, "owner").isEmpty()) throw new Fail("设备已被绑定");
			d.addProperty("owner", str(a, "account_id"));
			break;
		case "5":
			// dev() requires the caller to own the device, so only the owner can unbind.
			dev(p).addProperty("owner", "");
			break;
		case "2": {
			d = dev(p);
			JsonObject loc = d.getAsJsonObject("location");
			// object_id 1 refreshes the position, 2 returns the device bean, 4 a text summary and
			// 5 only touches the fix time.
			switch (p.getOrDefault("object_id", "")) {
			case "1":
				if (d.has("route")) {
					JsonArray route = d.getAsJsonArray("route");
					// Route devices advance one point per call, wrapping; the first call goes to
					// index 1.
					int i = (d.has("ridx") ? d.get("ridx").getAsInt() + 1 : 1) % route.size();
					d.addProperty("ridx", i);
					// Speed uses the time since the last fix, at least 10 s; e.g. 1000 m after 60
					// s gives 1000 * 3600 / 60000 = 60 km/h.
					move(loc, route.get(i).getAsString(), Math.max(10000, now - Long.parseLong(str(loc, "time"))));
					loc.addProperty("time", String.valueOf(now));
					loc.addProperty("address", "");
					// Appended to history so request 14 sees the new fix.
					hist.get(str(d, "device_id")).add(point(loc, now, now));
				}
				r.add("location", loc.deepCopy());
				break;
			case "2":
				// Copies the bean's fields to the top level of the reply rather than nesting them.
				for (Map.Entry<String, JsonElement> e : bean(d).entrySet()) r.add(e.getKey(), e.getValue());
				break;
			case "4":
				r.addProperty("info", "名称:" + str(d, "nick_name") + "\nIMEI:" + str(d, "imei") + "\nSIM:" + str(d, "sim_mobile") + "\n电量:"
						+ str(d.getAsJsonObject("status"), "power") + "%\n在线:" + ("1".equals(str(d, "online")) ? "是" : "否"));
				break;
			case "5":
				loc.addProperty("time", String.valueOf(now));
				break;
			default:
				throw new Fail("参数错误");
			}
			break;
		}
		case "6": {
			d = dev(p);
			JsonObject st = d.getAsJsonObject("status");
			String o = p.getOrDefault("object_id", ""), v = p.get("onoff");
			// onoff is stored as given, without checking its value.
			if (CONTROL.containsKey(o) && v != null) st.addProperty(CONTROL.get(o), v);
			else if (o.equals("3") && v != null && v.matches("[123]")) {
				JsonObject w = st.getAsJsonObject("work_mode");
				if (v.equals("3")) {
					JsonObject rel = JsonParser.parseString(p.get("related")).getAsJsonObject();
					w.addProperty("work_time", str(rel, "work_time"));
					w.addProperty("sleep", str(rel, "sleep"));
				}
				w.addProperty("mode", v);
			} else if (o.equals("12")) {
				// Restores the device's status object from the unchanged seed.
				for (JsonElement e : seed.getAsJsonArray("devices"))
					if (str(e.getAsJsonObject(), "device_id").equals(str(d, "device_id"))) d.add("status", e.getAsJsonObject().get("status").deepCopy());
			} else if (!o.equals("11")) throw new Fail("参数错误");
			break;
		}
		case "7": {
			String k = p.get("type"), v = p.get("value");
			if (v == null || !("speed".equals(k) || "loop".equals(k))) throw new Fail("参数错误");
			// "speed" is stored under top_speed, "loop" under its own name.
			dev(p).getAsJsonObject("status").addProperty(k.equals("speed") ? "top_speed" : "loop", v);
			break;
		}
		case "8": {
			a = acc(p);
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject m : messages.values()) if (str(m, "account_id").equals(str(a, "account_id"))) l.add(m);
			// Newest first by timestamp.
			l.sort(Comparator.comparingLong(m -> -Long.parseLong(str(m, "t"))));
			JsonArray dt = new JsonArray();
			for (JsonObject m : l) {
				JsonObject o = pick(m, "id", "device_id", "t", "c", "msg");
				d = devices.get(str(m, "device_id"));
				o.addProperty("nick_name", d == null ? "" : str(d, "nick_name"));
				dt.add(o);
			}
			r.add("dt", dt);
			break;
		}
		case "18": {
			a = acc(p);
			int k = 0;
			for (String id : p.getOrDefault("ids", "").split(",")) {
				JsonObject m = messages.get(id.trim());
				// Only the caller's messages are removed; ids are comma separated and trimmed, and
				// the request fails only if none was removed.
				if (m != null && str(m, "account_id").equals(str(a, "account_id")) && messages.remove(id.trim()) != null) k++;
			}
			if (k == 0) throw new Fail("消息不存在");
			break;
		}
		case "9":
		case "10": {
			// Request 9 handles phone1..3 in "family", request 10 sos1..3 in "sos"; only numbers
			// sent are changed, and all three are returned.
			String k = n.equals("9") ? "phone" : "sos";
			JsonObject nums = dev(p).getAsJsonObject(n.equals("9") ? "family" : "sos");
			for (int i = 1; i <= 3; i++) {
				if (p.containsKey(k + i)) nums.addProperty(k + i, p.get(k + i));
				r.addProperty(k + i, str(nums, k + i));
			}
			break;
		}
		case "11": {
			d = dev(p);
			JsonArray dt = new JsonArray();
			for (JsonObject x : fences.values()) if (str(x, "device_id").equals(str(d, "device_id"))) dt.add(x.deepCopy());
			r.add("dt", dt);
			break;
		}
		case "12": {
			// No fence_id creates a fence, an existing one is edited, and oper "del" removes it;
			// an unknown fence_id or one of another device fails in fence().
			String id = str(dev(p), "device_id"), fid = p.getOrDefault("fence_id", "");
			JsonObject fe = fid.isEmpty() ? null : fence(id, fid);
			if ("del".equals(p.get("oper"))) {
				fences.remove(str(fence(id, fid), "fence_id"));
				break;
			}
			if (fe == null) {
				fid = String.valueOf(++nextId);
				// Defaults for a new fence: a circle fence with alarms by type 1.
				fe = JsonParser.parseString("{fence_id:'',device_id:'',name:'',status:'1',map_type:'1',fence_type:0,circle:{lonlat:'',radius:''},polygon:[],alarm:{alarm_type:'1',by_sms:'',by_email:'',by_call:'',rate:'5',limit:'1'}}").getAsJsonObject();
			} else fe = fe.deepCopy();
			fe.addProperty("fence_id", fid);
			fe.addProperty("device_id", id);
			set(fe, "name", p, "name");
			set(fe, "status", p, "status");
			set(fe, "map_type", p, "map_type");
			if (p.containsKey("fence_type")) fe.addProperty("fence_type", Integer.parseInt(p.get("fence_type")));
			JsonObject c = fe.getAsJsonObject("circle"), al = fe.getAsJsonObject("alarm");
			set(c, "lonlat", p, "circle_lonlat");
			set(c, "radius", p, "circle_radius");
			// Request names carry an "alarm_" prefix except alarm_type.
			for (String k : "alarm_type by_sms by_email by_call rate limit".split(" ")) set(al, k, p, k.equals("alarm_type") ? k : "alarm_" + k);
			if (p.containsKey("polygon")) fe.add("polygon", JsonParser.parseString(p.get("polygon")).getAsJsonArray());
			// Type 1 is a polygon that needs at least three points; any other type needs a
			// "lon,lat" centre and a positive integer radius.
			if (fe.get("fence_type").getAsInt() == 1) {
				if (fe.getAsJsonArray("polygon").size() < 3) throw new Fail("多边形至少需要三个点");
			} else if (str(c, "lonlat").split(",").length != 2 || Integer.parseInt(str(c, "radius")) <= 0) throw new Fail("参数错误");
			fences.put(fid, fe);
			r.addProperty("fence_id", fid);
			break;
		}
		case "13": {
			String s = p.get("status");
			if (!"0".equals(s) && !"1".equals(s)) throw new Fail("参数错误");
			// Only status 0 or 1, on a fence of a device the caller owns.
			fence(str(dev(p), "device_id"), p.get("fence_id")).addProperty("status", s);
			break;
		}
		case "14": {
			d = dev(p);
			// Bounds are epoch milliseconds, inclusive, tested against each point's t0.
			long from = Long.parseLong(p.get("start_time")), to = Long.parseLong(p.get("end_time"));
			JsonArray dt = new JsonArray();
			for (JsonObject q : hist.get(str(d, "device_id"))) {
				long t0 = q.get("t0").getAsLong();
				if (t0 < from || t0 > to) continue;
				JsonObject o = pick(q, "speed", "direct", "lonlat", "loc_way", "bd_lonlat", "bds");
				// sort is the 1-based position in the reply; times is "t0,t1".
				o.addProperty("sort", String.valueOf(dt.size() + 1));
				o.addProperty("times", t0 + "," + q.get("t1").getAsLong());
				dt.add(o);
			}
			r.add("dt", dt);
			break;
		}
		case "15":
			// A missing app_build counts as 0, so any positive server build reports an update.
			r.addProperty("has_new", Integer.parseInt(p.getOrDefault("app_build", "0")) < app.get("app_build").getAsInt() ? "1" : "0");
			r.addProperty("app_url", abs(str(app, "app_url")));
			r.addProperty("release_log", str(app, "release_log"));
			r.addProperty("is_force", "0");
			break;
		case "19":
			r.add("alarm", acc(p).getAsJsonObject("alarm").deepCopy());
			break;
		case "20": {
			String k = p.getOrDefault("type", ""), v = p.get("onoff");
			// Settings are keyed "1" to "7", matching the defaults a new account gets in request
			// 25.
			if (!k.matches("[1-7]") || v == null) throw new Fail("参数错误");
			acc(p).getAsJsonObject("alarm").addProperty(k, v);
			break;
		}
		case "25": {
			String name = p.getOrDefault("account", ""), pw = p.getOrDefault("password", "");
			if (name.isEmpty() || pw.isEmpty()) throw new Fail("参数错误");
			// User names must be unique; the new account has all seven alarms on.
			if (byName(name) != null) throw new Fail("账号已存在");
			a = JsonParser.parseString("{alarm:{'1':'1','2':'1','3':'1','4':'1','5':'1','6':'1','7':'1'}}").getAsJsonObject();
			a.addProperty("account_id", String.valueOf(++nextId));
			a.addProperty("user_name", name);
			a.addProperty("nick_name", name);
			a.addProperty("mobile", p.getOrDefault("mobile", ""));
			a.addProperty("password", pw);
			accounts.put(str(a, "account_id"), a);
			r.add("account", pick(a, "account_id", "user_name", "nick_name", "mobile"));
			break;
		}
		case "26": {
			a = byName(p.get("account"));
			// A password reset needs the account's stored mobile number to match.
			if (a == null || !str(a, "mobile").equals(p.get("mobile"))) throw new Fail("账号与手机号不匹配");
			if (p.getOrDefault("password", "").isEmpty()) throw new Fail("参数错误");
			a.addProperty("password", p.get("password"));
			break;
		}
		case "29": {
			d = dev(p);
			// Nonce is the first 16 hex chars of MD5 of the id and time; timestamp is in seconds.
			String oid = String.valueOf(++nextId), nonce = md5(oid + now).substring(0, 16), ts = String.valueOf(now / 1000);
			r.addProperty("order_id", oid);
			r.addProperty("appid", "standin_appid");
			r.addProperty("partnerid", "standin_partner");
			r.addProperty("prepayid", "prepay_" + oid);
			r.addProperty("package", "Sign=WXPay");
			r.addProperty("noncestr", nonce);
			r.addProperty("timestamp", ts);
			// Signs the fields joined as key=value in alphabetical key order, upper-cased MD5.
			r.addProperty("sign", md5("appid=standin_appid&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=standin_partner&prepayid=prepay_" + oid + "&timestamp=" + ts).toUpperCase());
			JsonObject o = pick(r, "order_id");
			// The order keeps the requesting account_id and starts unpaid until setOrderPaid.
			o.addProperty("account_id", p.get("account_id"));
			o.addProperty("device_id", str(d, "device_id"));
			o.addProperty("pay_status", "0");
			orders.put(oid, o);
			break;
		}
		case "32": {
			acc(p);
			JsonObject o = orders.get(p.get("order_id"));
			// An order is visible only to the account that created it.
			if (o == null || !str(o, "account_id").equals(p.get("account_id"))) throw new Fail("订单不存在");
			r = pick(o, "order_id", "pay_status");
			break;
		}
		case "30": {
			d = dev(p);
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject v : voices.values()) if (str(v, "device_id").equals(str(d, "device_id"))) l.add(v);
			// Oldest clip first; voice_file is made absolute for download.
			l.sort(Comparator.comparingLong(v -> Long.parseLong(str(v, "time"))));
			JsonArray dt = new JsonArray();
			for (JsonObject v : l) {
				JsonObject o = v.deepCopy();
				o.addProperty("voice_file", abs(str(v, "voice_file")));
				dt.add(o);
			}
			r.add("dt", dt);
			break;
		}
		case "31": {
			a = acc(p);
			d = dev(p);
			// Needs a non-empty multipart file field named "voice".
			byte[] clip = f.get("voice");
			if (clip == null || clip.length == 0) throw new Fail("缺少语音文件");
			String id = String.valueOf(++nextId), name = "voice_" + id + ".amr";
			// Stored under a name that the /files/ branch of handle serves.
			uploads.put(name, clip);
			JsonObject v = new JsonObject();
			String[] kv = {"id", id, "device_id", str(d, "device_id"), "time", String.valueOf(now), "sender_id", str(a, "account_id"), "sender_name", str(a, "nick_name"),
					"receiver_id", str(d, "device_id"), "receiver_name", str(d, "nick_name"), "voice_file", "files/" + name, "status", "2", "sing", "1", "sec", p.getOrDefault("sec", "1")};
			for (int i = 0; i < kv.length; i += 2) v.addProperty(kv[i], kv[i + 1]);
			voices.put(id, v);
			r = pick(v, "id", "time");
			r.addProperty("voice_file", abs(str(v, "voice_file")));
			break;
		}
		}
		return r;
	}

	JsonObject byName(String name) {
		// A null name matches no account, so callers get null.
		for (JsonObject a : accounts.values()) if (str(a, "user_name").equals(name)) return a;
		return null;
	}

	JsonObject acc(Map<String, String> p) {
		JsonObject a = accounts.get(p.get("account_id"));
		if (a == null) throw new Fail("账号不存在");
		return a;
	}

	JsonObject dev(Map<String, String> p) {
		acc(p);
		JsonObject d = devices.get(p.get("device_id"));
		// The same message is used whether the device is unknown or owned by another account.
		if (d == null || !str(d, "owner").equals(p.get("account_id"))) throw new Fail("设备不存在");
		return d;
	}

	JsonObject fence(String deviceId, String fenceId) {
		JsonObject fe = fences.get(fenceId);
		if (fe == null || !str(fe, "device_id").equals(deviceId)) throw new Fail("围栏不存在");
		return fe;
	}

	List<JsonObject> owned(JsonObject a) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject d : devices.values()) if (str(d, "owner").equals(str(a, "account_id"))) l.add(d);
		return l;
	}

	JsonObject bean(JsonObject d) {
		JsonObject b = pick(d, "device_id", "online", "nick_name", "head_icon", "sim_mobile", "imei", "status", "location");
		b.addProperty("head_icon", abs(str(d, "head_icon")));
		return b;
	}

	JsonArray beans(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject d : l) a.add(bean(d));
		return a;
	}

	/**
	 * Relative paths get the server base; empty strings and full URLs are unchanged.
	 */
	String abs(String s) { return s.isEmpty() || s.contains("://") ? s : base + s; }

	static void set(JsonObject o, String key, Map<String, String> p, String param) {
		// Only parameters sent overwrite a field; others keep their current value.
		if (p.get(param) != null) o.addProperty(key, p.get(param));
	}

	static JsonObject pick(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) if (o.has(k)) r.add(k, o.get(k).deepCopy());
		return r;
	}

	static String str(JsonObject o, String k) {
		// Missing keys and JSON nulls both read as "".
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	static String md5(String s) {
		try {
			// %032x restores leading zeros that BigInteger drops, giving 32 hex digits.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static JsonObject point(JsonObject loc, long t0, long t1) {
		// Copies the location and adds the time window it covers.
		JsonObject q = loc.deepCopy();
		q.addProperty("t0", t0);
		q.addProperty("t1", t1);
		return q;
	}

	/** Moves a location to `to` reached after `ms` milliseconds: position, Baidu position, speed (km/h) and heading. */
	static void move(JsonObject loc, String to, long ms) {
		double[] a = ll(str(loc, "lonlat")), b = ll(to);
		double f1 = Math.toRadians(a[1]), f2 = Math.toRadians(b[1]), dl = Math.toRadians(b[0] - a[0]);
		// Haversine distance on a sphere of radius 6,371,000 m.
		double h = Math.pow(Math.sin((f2 - f1) / 2), 2) + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(dl / 2), 2);
		double meters = 2 * 6371000 * Math.asin(Math.sqrt(h));
		// Initial bearing in degrees clockwise from north, between -180 and 180.
		double deg = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(f2), Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl)));
		loc.addProperty("lonlat", to);
		loc.addProperty("bd_lonlat", bd(to));
		// m * 3600 / ms equals km/h; e.g. 500 m in 60,000 ms gives 30. A zero or negative time
		// gives 0.
		loc.addProperty("speed", String.valueOf(ms <= 0 ? 0 : Math.round(meters * 3600 / ms)));
		// Adding 360 before the modulo keeps negative bearings in 0 to 359.
		loc.addProperty("direct", String.valueOf(Math.round(deg + 360) % 360));
	}

	static double[] ll(String s) {
		String[] p = s.split(",");
		// Expects "lon,lat"; spaces around the parts are allowed.
		return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
	}

	/** WGS-84 "lon,lat" to Baidu BD-09 (WGS-84 -> GCJ-02 -> BD-09). */
	static String bd(String wgs) {
		double[] p = ll(wgs);
		// Shifts to GCJ-02 first, using offsets taken around the point 105 E, 35 N.
		double lon = p[0], lat = p[1], x = lon - 105, y = lat - 35, pi = Math.PI, a = 6378245.0, ee = 0.00669342162296594323;
		double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + (20 * Math.sin(6 * x * pi) + 20 * Math.sin(2 * x * pi)) * 2 / 3
				+ (20 * Math.sin(y * pi) + 40 * Math.sin(y / 3 * pi)) * 2 / 3 + (160 * Math.sin(y / 12 * pi) + 320 * Math.sin(y * pi / 30)) * 2 / 3;
		double dLon = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + (20 * Math.sin(6 * x * pi) + 20 * Math.sin(2 * x * pi)) * 2 / 3
				+ (20 * Math.sin(x * pi) + 40 * Math.sin(x / 3 * pi)) * 2 / 3 + (150 * Math.sin(x / 12 * pi) + 300 * Math.sin(x / 30 * pi)) * 2 / 3;
		double rad = lat / 180 * pi, magic = 1 - ee * Math.sin(rad) * Math.sin(rad), sq = Math.sqrt(magic);
		double gLat = lat + dLat * 180 / ((a * (1 - ee)) / (magic * sq) * pi), gLon = lon + dLon * 180 / (a / sq * Math.cos(rad) * pi), xp = pi * 3000 / 180;
		// Second step from GCJ-02 to BD-09 through polar coordinates.
		double z = Math.sqrt(gLon * gLon + gLat * gLat) + 0.00002 * Math.sin(gLat * xp), th = Math.atan2(gLat, gLon) + 0.000003 * Math.cos(gLon * xp);
		// Locale.US keeps "." as the decimal point whatever the default locale.
		return String.format(Locale.US, "%.6f,%.6f", z * Math.cos(th) + 0.0065, z * Math.sin(th) + 0.006);
	}
}
