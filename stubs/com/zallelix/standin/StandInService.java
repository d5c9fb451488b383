/*
 * Stand-in for the app's web service (the server behind https://service.example), which cannot be
 * had here. A small HTTP server on 127.0.0.1 with its state in memory, seeded from
 * stubs/standin-seed.json (or the file named by -Dzallelix.standin.seed). It answers every path
 * that biz/*.java posts to in the form HttpManager parses: HTTP 200 with
 * {"code":200,"message":"","data":...}, or an error code with a message. Images named by the seed
 * are plain placeholder PNGs made here; uploads are kept in memory and served back by URL.
 * Run alone: java -cp target/classes:gson.jar com.zallelix.standin.StandInService [port]
 */
package com.zallelix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInService {

	/** Catalogue reads that need no sign-in; every other /app/user/ path needs a known token. */
	private static final Set<String> OPEN = Set.of("/app/user/bannerlist", "/app/user/speciallist",
			"/app/user/getSpecialtyOptions", "/app/user/craftList",
			"/app/user/craftInfo", "/app/user/checkVersion", "/app/user/getOpenCitys");
	private static final String[] REQ_KEYS = {"num", "lng", "lat", "province", "city", "address",
			"service_type", "can_accept_price", "options", "specialty_id", "user_msg", "tel", "booktime",
			"type", "tp", "sound_time"};

	private HttpServer server;
	private String base;
	private final Random random = new Random();
	private int nextId;
	private JsonObject seed;
	private final Map<String, JsonObject> categories = new LinkedHashMap<>();
	private final Map<String, JsonObject> masters = new LinkedHashMap<>();
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, JsonObject> tokens = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, JsonObject> requests = new LinkedHashMap<>();
	private final Map<String, JsonObject> orders = new LinkedHashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, JsonArray> pushes = new HashMap<>();

	/** An error reply: code 400-408 reaches onFailure with the message; other codes with data. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = new StandInService().start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("stand-in service on http://127.0.0.1:" + port);
	}

	/** Starts on the given port (0 = a free one), with fresh state from the seed file. */
	public synchronized int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		port = server.getAddress().getPort();
		base = "http://127.0.0.1:" + port;
		load(System.getProperty("zallelix.standin.seed", "stubs/standin-seed.json"));
		return port;
	}

	private void load(String path) throws IOException {
		seed = (JsonObject) expand(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)),
				StandardCharsets.UTF_8)));
		categories.clear(); masters.clear(); users.clear(); tokens.clear(); codes.clear();
		requests.clear(); orders.clear(); files.clear(); pushes.clear();
		nextId = 1;
		for (JsonElement e : seed.getAsJsonArray("categories")) {
			categories.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("masters")) {
			JsonObject m = e.getAsJsonObject();
			m.addProperty("icon", base + "/img/master" + s(m, "id") + ".png");
			masters.put(s(m, "id"), m);
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject x = e.getAsJsonObject();
			newUser(s(x, "mobile"), s(x, "pwd"), s(x, "name"), s(x, "sex"), "").add("favourites", x.get("favourites"));
		}
		seed.getAsJsonObject("version").addProperty("url", base + "/files/app.apk");
		ByteArrayOutputStream apk = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(apk)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write("Stand-in download of the newest version; not a signed app.\n".getBytes(StandardCharsets.UTF_8));
		}
		files.put("/files/app.apk", apk.toByteArray());
	}

	/** Seed paths such as "/img/x.png" become URLs of this service. */
	private JsonElement expand(JsonElement e) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(expand(en.getValue()));
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) a.set(i, expand(a.get(i)));
		} else if (e.isJsonPrimitive() && e.getAsString().matches("/(img|page)/.*")) {
			return new JsonPrimitive(base + e.getAsString());
		}
		return e;
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		byte[] body = ex.getRequestBody().readAllBytes();
		synchronized (this) {
			if (path.startsWith("/img/") || path.startsWith("/files/")) {
				byte[] b = path.startsWith("/img/") ? png(path) : files.get(path);
				if (b != null && "cut".equals(ex.getRequestURI().getQuery())) {
					// ?cut: the network fails partway, after half the file
					ex.sendResponseHeaders(200, 0);
					ex.getResponseBody().write(b, 0, b.length / 2);
					ex.getResponseBody().flush();
					throw new IOException("connection lost");
				}
				send(ex, b == null ? 404 : 200, b == null ? new byte[0] : b, type(path));
				return;
			}
			if (path.startsWith("/page/")) {
				send(ex, 200, ("<html><body><h3>" + path + "</h3></body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
				return;
			}
			Map<String, String> p = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			if (ct.startsWith("multipart/")) {
				multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p);
			} else {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			JsonObject reply = new JsonObject();
			try {
				JsonElement data = json(call(path, p));
				reply.addProperty("code", 200);
				reply.addProperty("message", "");
				reply.add("data", data);
			} catch (Fail f) {
				reply.addProperty("code", f.code);
				reply.addProperty("message", f.getMessage());
				reply.addProperty("data", f.getMessage());
			} catch (RuntimeException e) {
				reply.addProperty("code", 500);
				reply.addProperty("message", String.valueOf(e));
				reply.addProperty("data", String.valueOf(e));
			}
			send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		}
	}

	private static void send(HttpExchange ex, int status, byte[] b, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private static String type(String path) {
		return path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
				: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
	}

	/** urlencoded fields; the first of a repeated key wins (register sends wechat_openid twice). */
	private static void form(String text, Map<String, String> p) {
		if (text == null || text.isEmpty()) return;
		for (String kv : text.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
			p.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: text parts become fields, file parts are stored and their URL becomes the field. */
	private void multipart(byte[] body, String boundary, Map<String, String> p) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int start = at + sep.length + 2;
			int next = indexOf(body, sep, start);
			if (next < 0) break;
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, head + 4, next - 2);
			String name = attr(headers, "name"), file = attr(headers, "filename");
			if (file == null) {
				p.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
			} else {
				String url = "/files/" + (nextId++) + (file.contains(".") ? file.substring(file.lastIndexOf('.')) : "");
				files.put(url, content);
				p.putIfAbsent(name, base + url);
			}
			at = next;
		}
	}

	private static String attr(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		return i < 0 ? null : headers.substring(i + key.length() + 3, headers.indexOf('"', i + key.length() + 3));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** A solid placeholder PNG whose colour follows the file name; banners are wide. */
	private static byte[] png(String path) throws IOException {
		int w = path.contains("banner") ? 480 : 96, h = path.contains("banner") ? 200 : 96;
		int rgb = ((path.hashCode() & 0xfefefe) >> 1) + 0x303030;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw.toByteArray());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---------------------------------------------------------------- the paths

	private Object call(String path, Map<String, String> p) {
		JsonObject u = tokens.get(p.getOrDefault("token", ""));
		if (path.startsWith("/app/user/") && !OPEN.contains(path) && u == null) throw new Fail(401, "请先登录");
		JsonObject r, o, m;
		switch (path) {
		// accounts
		case "/app/public/sendVC":
			codes.put(phone(p), String.format("%06d", random.nextInt(1000000)));
			return true;
		case "/app/public/sign":
			o = user("mobile", p.get("pno"));
			if (o == null) throw new Fail(404, "该手机号未注册");
			if (!s(o, "pwd").equals(p.get("pwd"))) throw new Fail(403, "密码错误");
			return signIn(o);
		case "/app/public/checkWechatId":
		case "/app/public/checkQQ":
			String key = path.endsWith("QQ") ? "qq_openid" : "wechat_openid";
			o = empty(p.get(key)) ? null : user(key, p.get(key));
			// Not in 400-408, so SignActivity gets responseCode 0 and opens the binding screen.
			if (o == null) throw new Fail(410, "该账号未绑定手机号");
			return signIn(o);
		case "/app/public/reg":
		case "/app/public/reg2": {
			String pno = phone(p);
			code(pno, p.get("vc"));
			o = user("mobile", pno);
			boolean social = !empty(p.get("wechat_openid")) || !empty(p.get("qq_openid"));
			if (o != null && !social) throw new Fail(405, "该手机号已注册");
			if (o == null) o = newUser(pno, p.get("pwd"), p.get("name"), p.get("sex"), p.get("icon"));
			for (String k : new String[]{"wechat_openid", "qq_openid"}) {
				if (!empty(p.get(k))) o.addProperty(k, p.get(k));
			}
			codes.remove(pno);
			return signIn(o);
		}
		case "/app/public/resetPWD": {
			String pno = phone(p);
			o = user("mobile", pno);
			if (o == null) throw new Fail(404, "该手机号未注册");
			code(pno, p.get("vc"));
			o.addProperty("pwd", p.get("pwd"));
			codes.remove(pno);
			return true;
		}
		case "/app/public/changeIcon":
			if (u == null) throw new Fail(401, "请先登录");
			u.addProperty("icon", need(p, "icon"));
			return s(u, "icon");
		case "/app/user/setInfo":
			for (String k : new String[]{"name", "sex", "invite_code"}) {
				if (!empty(p.get(k))) u.addProperty(k, p.get(k));
			}
			return view(u);
		case "/app/user/changeName":
		case "/app/user/changeSex":
		case "/app/user/changeCanTel":
			key = path.endsWith("Name") ? "name" : path.endsWith("Sex") ? "sex" : "can_tel";
			u.addProperty(key, need(p, key));
			return true;
		case "/app/user/getAddr":
			return u.get("addresses");
		case "/app/user/addAddr": {
			JsonArray a = u.getAsJsonArray("addresses");
			boolean def = "1".equals(p.get("def")) || a.size() == 0;
			if (def) for (JsonElement e : a) e.getAsJsonObject().addProperty("is_default", "0");
			a.add(obj("id", id(), "address", need(p, "addr"), "is_default", def ? "1" : "0"));
			return true;
		}
		case "/app/user/removeAddr":
			return u.getAsJsonArray("addresses").remove(find(u.getAsJsonArray("addresses"), p.get("addrid")));
		case "/app/user/getCoupon":
		case "/app/user/getUsedCoupon": {
			JsonArray a = new JsonArray();
			for (JsonElement e : u.getAsJsonArray("coupons")) {
				JsonObject c = e.getAsJsonObject();
				boolean live = !c.get("used").getAsBoolean() && Long.parseLong(s(c, "date_limit")) > now();
				if (live == path.endsWith("getCoupon")) a.add(c);
			}
			return page(a, p);
		}
		case "/app/user/useCoupon2": {
			o = order(u, p.get("order_id"));
			JsonObject c = find(u.getAsJsonArray("coupons"), p.get("couponid"));
			if (c == null || c.get("used").getAsBoolean() || Long.parseLong(s(c, "date_limit")) < now()) return false;
			c.addProperty("used", true);
			o.addProperty("couponid", s(c, "id"));
			return true;
		}
		case "/app/user/share":
			u.addProperty("shares", u.get("shares").getAsInt() + 1);
			return u.get("shares").getAsInt();
		case "/app/user/noservice":
			// a small coupon for a request nobody took
			u.getAsJsonArray("coupons").add(coupon("鼓励红包", "5", 30));
			return 5;
		// catalogue
		case "/app/user/checkVersion":
			return seed.get("version");
		case "/app/user/bannerlist":
			return seed.get("banners");
		case "/app/user/getOpenCitys":
			return seed.get("cities");
		case "/app/user/speciallist": {
			JsonArray a = new JsonArray();
			for (JsonObject c : categories.values()) {
				a.add(pick(c, "id", "name", "icon", "bg_color", "craftsman_title", "header"));
			}
			return a;
		}
		case "/app/user/getSpecialtyOptions":
			return category(p.get("s_id")).get("options");
		case "/app/user/getTags":
			return category(p.get("s_id")).get("tags");
		case "/app/user/craftList": {
			double lat = num(p, "latitude"), lng = num(p, "longitude");
			double max = empty(p.get("distance")) ? Double.MAX_VALUE : num(p, "distance");
			String by = p.getOrDefault("orderby", ""), sid = p.getOrDefault("specialty_id", "");
			String field = by.equals("star") || by.equals("price") ? by : "distance";
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject x : masters.values()) {
				JsonObject item = masterItem(x, lat, lng);
				if ((empty(sid) || "0".equals(sid) || sid.equals(s(x, "category")))
						&& item.get("distance").getAsDouble() <= max) list.add(item);
			}
			Comparator<JsonObject> c = Comparator.comparingDouble(x -> x.get(field).getAsDouble());
			list.sort("desc".equalsIgnoreCase(p.get("seq")) ? c.reversed() : c);
			JsonArray a = new JsonArray();
			list.forEach(a::add);
			return obj("list", page(a, p));
		}
		case "/app/user/getCollection": {
			JsonArray a = new JsonArray();
			for (JsonElement e : u.getAsJsonArray("favourites")) {
				// the call carries no position: distances from the seeded centre
				a.add(masterItem(master(e.getAsString()), 39.915, 116.404));
			}
			return obj("list", page(a, p));
		}
		case "/app/user/craftInfo": {
			m = master(p.get("craftid"));
			JsonObject d = pick(m, "name", "mobile", "icon", "sex", "address", "shop_name", "shop_logo");
			d.addProperty("specialty_name", s(category(s(m, "category")), "name"));
			d.addProperty("avg_star", s(m, "star"));
			d.addProperty("collect_number", s(m, "collect_count"));
			d.addProperty("month_order", s(m, "month_order_count"));
			d.addProperty("order_number", s(m, "order_count"));
			d.addProperty("create_time", "2015-01-01 00:00:00");
			d.add("comments", m.get("comments"));
			return d;
		}
		// requests
		case "/app/user/reqSVC2":
		case "/app/user/bookSVC": {
			r = obj("id", id(), "user", s(u, "id"), "state", 1, "time", now(), "answers", new JsonArray());
			for (String k : REQ_KEYS) {
				if (p.containsKey(k)) r.addProperty(k, p.get(k));
			}
			if (p.containsKey("sound")) r.addProperty("sound_url", p.get("sound"));
			num(p, "lat");
			num(p, "lng");
			r.add("sent", nearby(r));
			requests.put(s(r, "id"), r);
			if (path.endsWith("bookSVC")) return s(r, "id");
			return obj("order_id", s(r, "id"), "sendNum", String.valueOf(r.getAsJsonArray("sent").size()));
		}
		case "/app/user/broadcast":
			r = request(u, p.get("reqid"));
			r.add("sent", nearby(r));
			if (r.getAsJsonArray("sent").size() == 0) throw new Fail(404, "附近还没有适合您的服务者");
			return String.valueOf(r.getAsJsonArray("sent").size());
		case "/app/user/getBroadcastCount":
			return request(u, p.get("reqid")).getAsJsonArray("sent").size();
		case "/app/user/getCustomers": {
			JsonArray a = new JsonArray();
			for (JsonElement e : request(u, p.get("reqid")).getAsJsonArray("sent")) a.add(pick(master(e.getAsString()), "icon", "name"));
			return a;
		}
		case "/app/user/chkREQ":
			return requestState(request(u, p.get("reqid")));
		case "/app/user/dispatchToCustomer": {
			r = request(u, p.get("reqid"));
			String cid = p.get("cid");
			JsonArray answers = r.getAsJsonArray("answers"), sent = r.getAsJsonArray("sent");
			if (empty(cid)) {
				cid = answers.size() > 0 ? s(answers.get(0).getAsJsonObject(), "craftid")
						: sent.size() > 0 ? sent.get(0).getAsString() : null;
			}
			if (cid != null && r.get("state").getAsInt() == 1) makeOrder(r, master(cid), null);
			return requestState(r);
		}
		case "/app/user/resplist": {
			r = request(u, p.get("reqid"));
			JsonArray a = new JsonArray();
			if (r.get("state").getAsInt() == 1) {
				for (JsonElement e : r.getAsJsonArray("answers")) a.add(answerItem(r, e.getAsJsonObject()));
			}
			return a;
		}
		case "/app/user/choose": {
			r = request(u, p.get("reqid"));
			m = master(p.get("craftid"));
			if (r.get("state").getAsInt() != 1 || find(r.getAsJsonArray("answers"), s(m, "id"), "craftid") == null) {
				return obj("result", false);
			}
			o = makeOrder(r, m, null);
			return obj("result", true, "order_id", s(o, "id"), "craftsman_lng", s(m, "lng"),
					"craftsman_lat", s(m, "lat"), "craftsman_can_tel", s(m, "can_tel"));
		}
		case "/app/user/cancelOrder":
			r = request(u, p.get("reqid"));
			if (r.get("state").getAsInt() != 1) return false;
			r.addProperty("state", 100);
			push(s(u, "id"), obj("what", 716, "reqid", s(r, "id"), "message", "需求已取消"));
			return true;
		// orders
		case "/app/user/getUserOrder": {
			String sid = p.getOrDefault("specialty_id", "0"), state = p.getOrDefault("state", "0"),
					pay = p.getOrDefault("pay_state", "0");
			JsonArray a = new JsonArray();
			List<JsonObject> list = new ArrayList<>(orders.values());
			for (int i = list.size() - 1; i >= 0; i--) {
				o = list.get(i);
				if (s(o, "user").equals(s(u, "id")) && ("0".equals(sid) || sid.equals(s(master(s(o, "craft")), "category")))
						&& ("0".equals(state) || state.equals(s(o, "state")))
						&& ("0".equals(pay) || (pay.equals("2") == s(o, "pay_state").equals("1")))) a.add(orderItem(o));
			}
			return obj("list", page(a, p));
		}
		case "/app/user/getUserOrderInfo":
			o = order(u, p.get("orderid"));
			JsonObject d = orderItem(o);
			d.add("products", o.get("products"));
			d.addProperty("specialty_id", s(master(s(o, "craft")), "category"));
			d.add("request", pick(requests.get(s(o, "reqid")), REQ_KEYS));
			return d;
		case "/app/user/recoveryOrder":
			o = order(u, p.get("order_id"));
			if (o.get("state").getAsInt() != 100) return false;
			o.addProperty("state", 3);
			return true;
		// Billing stand-in: nothing is ever charged. pay answers the order's pay state (0 unpaid);
		// wechat2Pay/aliPay2 make the order of the picked products, as a prepay does, and answer 0.0
		// with the order left unpaid (its pay button in the Orders tab), unless a test's own
		// /standin/markPaid marked the request paid.
		case "/app/user/pay":
			return order(u, p.get("orderid")).get("pay_state").getAsInt();
		case "/app/user/wechat2Pay":
		case "/app/user/aliPay2": {
			r = request(u, p.get("order_id"));
			m = master(p.get("craft_id"));
			JsonObject a = find(r.getAsJsonArray("answers"), s(m, "id"), "craftid");
			if (r.get("state").getAsInt() != 1 || a == null) return 0.0;
			JsonArray products = new JsonArray();
			for (JsonElement e : a.getAsJsonArray("products")) {
				if (("," + p.get("products") + ",").contains("," + s(e.getAsJsonObject(), "id") + ",")) products.add(e);
			}
			o = makeOrder(r, m, products);
			if (!r.has("paid")) return 0.0;
			o.addProperty("pay_state", "1");
			o.addProperty("pay_method", path.endsWith("wechat2Pay") ? "2" : "1");
			JsonObject c = find(u.getAsJsonArray("coupons"), p.getOrDefault("couponid", ""));
			if (c != null) c.addProperty("used", true);
			return num(p, "item_amount");
		}
		case "/app/user/addComment": {
			o = order(u, p.get("orderid"));
			if (o.get("state").getAsInt() != 5) throw new Fail(403, "服务完成后才能评价");
			if (o.has("commented")) throw new Fail(403, "该订单已评价");
			float star = Math.max(0, Math.min(5, (float) num(p, "star")));
			m = master(s(o, "craft"));
			JsonArray comments = m.getAsJsonArray("comments");
			comments.add(obj("name", s(u, "name"), "create_time", date(now()), "content", p.getOrDefault("content", ""),
					"star_level", String.valueOf(star), "tag", p.getOrDefault("tag", "")));
			double sum = 0;
			for (JsonElement e : comments) sum += Double.parseDouble(s(e.getAsJsonObject(), "star_level"));
			m.addProperty("star", Math.round(sum / comments.size() * 20));
			o.addProperty("commented", true);
			return true;
		}
		// conversations
		case "/app/public/addCoversation":
			o = orders.get(p.getOrDefault("order_id", ""));
			if (o == null) throw new Fail(404, "订单不存在");
			if (!s(o, "user").equals(p.get("user_id"))) throw new Fail(403, "不是您的订单");
			return message(o, "user", p);
		case "/app/public/getCoversation": {
			o = orders.get(p.getOrDefault("order_id", ""));
			if (o == null) throw new Fail(404, "订单不存在");
			JsonObject x = users.get(s(o, "user"));
			m = master(s(o, "craft"));
			o.addProperty("unread", 0);
			JsonArray list = new JsonArray();
			JsonArray msgs = o.getAsJsonArray("msgs");
			for (int i = msgs.size() - 1; i >= 0; i--) {
				JsonObject g = msgs.get(i).getAsJsonObject().deepCopy();
				boolean mine = s(g, "from").equals("user");
				g.addProperty("sent_type", mine ? "send" : "receive");
				g.addProperty("name", s(mine ? x : m, "name"));
				g.addProperty("icon", s(mine ? x : m, "icon"));
				list.add(g);
			}
			return obj("user_header", s(x, "icon"), "craftsmen_header", s(m, "icon"), "lng", s(o, "lng"), "lat", s(o, "lat"),
					"user_id", s(x, "id"), "craftsment_id", s(m, "id"), "user_name", s(x, "name"), "user_mobile", s(x, "mobile"),
					"craftsment_mobile", "1".equals(s(m, "can_tel")) ? s(m, "mobile") : "",
					"craftsment_name", s(m, "name"), "craftsman_address", s(m, "address"),
					"craftsman_lat", s(m, "lat"), "craftsman_lng", s(m, "lng"), "list", list);
		}
		// The /standin/ paths below exist only for runs and tests: they act in the craftsman app's
		// place (answer a request, chat, start/finish an order) or the operator's (add a category),
		// read what the SMS gateway would have sent, mark an order paid (test only), and drain the
		// pushes the app would receive.
		case "/standin/answer": {
			r = requests.get(p.getOrDefault("reqid", ""));
			m = master(p.get("craftid"));
			if (r == null || r.get("state").getAsInt() != 1) throw new Fail(404, "需求已关闭");
			if (!r.getAsJsonArray("sent").contains(new JsonPrimitive(s(m, "id")))) throw new Fail(403, "需求未发给该服务者");
			if (find(r.getAsJsonArray("answers"), s(m, "id"), "craftid") != null) throw new Fail(405, "已经响应过");
			JsonArray products = new JsonArray();
			for (String pid : p.getOrDefault("products", "").split(",")) {
				if (pid.isEmpty()) continue;
				JsonObject x = m.has("shop_products") ? find(m.getAsJsonArray("shop_products"), pid) : null;
				if (x == null) throw new Fail(404, "没有该商品: " + pid);
				products.add(x);
			}
			String price = products.size() > 0 ? "0" : p.getOrDefault("price", s(m, "price"));
			r.getAsJsonArray("answers").add(obj("craftid", s(m, "id"), "price", price, "products", products,
					"time", date(now())));
			push(s(r, "user"), obj("what", 705, "reqid", s(r, "id"), "message", s(m, "name") + "响应了您的需求"));
			return true;
		}
		case "/standin/say":
			o = orders.get(p.getOrDefault("order_id", ""));
			if (o == null) throw new Fail(404, "订单不存在");
			p.putIfAbsent("msg_type", "0");
			String id = message(o, "craft", p);
			o.addProperty("unread", o.get("unread").getAsInt() + 1);
			push(s(o, "user"), obj("what", 708, "order_id", s(o, "id"), "message", p.get("coversation")));
			return id;
		case "/standin/orderState": {
			o = orders.get(p.getOrDefault("order_id", ""));
			if (o == null) throw new Fail(404, "订单不存在");
			int state = (int) num(p, "state"), now = o.get("state").getAsInt();
			if (!(state == 4 && now == 3 || state == 5 && now == 4 || state == 100 && now < 5)) throw new Fail(403, "订单状态不对");
			o.addProperty("state", state);
			return true;
		}
		case "/standin/markPaid":
			// an order (order_id), or a request whose shop products the next wechat2Pay/aliPay2 pays (reqid)
			o = orders.get(p.getOrDefault("order_id", ""));
			r = requests.get(p.getOrDefault("reqid", ""));
			if (o == null && r == null) throw new Fail(404, "订单不存在");
			if (o != null) o.addProperty("pay_state", "1");
			if (o != null) o.addProperty("pay_method", p.getOrDefault("pay_method", "0"));
			if (r != null) r.addProperty("paid", true);
			return true;
		case "/standin/category": {
			// the operator adds a category (name, bg_color)
			String cid = String.valueOf(categories.size() + 1);
			categories.put(cid, obj("id", cid, "name", need(p, "name"), "icon", base + "/img/cat" + cid + ".png",
					"bg_color", p.getOrDefault("bg_color", "#90A4AE"), "craftsman_title", p.getOrDefault("craftsman_title", "师傅"),
					"header", "", "options", new JsonArray(), "tags", new JsonArray()));
			return cid;
		}
		case "/standin/sms":
			if (!codes.containsKey(p.get("pno"))) throw new Fail(404, "没有发给该号码的验证码");
			return codes.get(p.get("pno"));
		case "/standin/pushes": {
			// the push server (JPush stand-in) asks by the alias the app registered: the user's mobile
			if (u == null) u = user("mobile", p.getOrDefault("alias", ""));
			if (u == null) throw new Fail(401, "请先登录");
			JsonArray a = pushes.remove(s(u, "id"));
			return a == null ? new JsonArray() : a;
		}
		default:
			throw new Fail(404, "没有这个接口: " + path);
		}
	}

	// ---------------------------------------------------------------- state helpers

	private JsonObject newUser(String mobile, String pwd, String name, String sex, String icon) {
		String id = id();
		JsonObject x = obj("id", id, "mobile", mobile, "pwd", pwd, "name", empty(name) ? mobile : name,
				"sex", empty(sex) ? "0" : sex, "icon", empty(icon) ? base + "/img/user" + id + ".png" : icon,
				"state", "1", "can_tel", "1", "shares", 0, "addresses", new JsonArray(), "favourites", new JsonArray(),
				"coupons", new JsonArray());
		for (JsonElement e : seed.getAsJsonArray("coupons")) {
			JsonObject c = e.getAsJsonObject();
			x.getAsJsonArray("coupons").add(coupon(s(c, "type"), s(c, "face_value"), c.get("days").getAsInt()));
		}
		users.put(id, x);
		return x;
	}

	private JsonObject coupon(String type, String value, int days) {
		return obj("id", id(), "type", type, "face_value", value, "date_start", String.valueOf(now()),
				"date_limit", String.valueOf(now() + days * 86400L), "used", false);
	}

	private JsonObject signIn(JsonObject x) {
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tokens.put(token, x);
		x.addProperty("token", token);
		return view(x);
	}

	private static JsonObject view(JsonObject x) {
		return pick(x, "id", "name", "token", "mobile", "icon", "state", "sex");
	}

	private JsonObject user(String key, String value) {
		for (JsonObject x : users.values()) {
			if (s(x, key).equals(value)) return x;
		}
		return null;
	}

	private String phone(Map<String, String> p) {
		String pno = p.getOrDefault("pno", "");
		if (!pno.matches("1\\d{10}")) throw new Fail(400, "手机号格式不正确");
		return pno;
	}

	private void code(String pno, String vc) {
		if (!codes.containsKey(pno) || !codes.get(pno).equals(vc)) throw new Fail(406, "验证码错误");
	}

	private JsonObject category(String id) {
		JsonObject c = categories.get(id);
		if (c == null) throw new Fail(404, "没有该服务类目");
		return c;
	}

	private JsonObject master(String id) {
		JsonObject m = masters.get(id);
		if (m == null) throw new Fail(404, "没有该服务者");
		return m;
	}

	private JsonObject request(JsonObject u, String id) {
		JsonObject r = requests.get(id == null ? "" : id);
		if (r == null || !s(r, "user").equals(s(u, "id"))) throw new Fail(404, "没有该需求");
		return r;
	}

	private JsonObject order(JsonObject u, String id) {
		JsonObject o = orders.get(id == null ? "" : id);
		if (o == null || !s(o, "user").equals(s(u, "id"))) throw new Fail(404, "订单不存在");
		return o;
	}

	/** Masters within 5 km of the request, of its specialty when it names one, nearest first. */
	private JsonArray nearby(JsonObject r) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject m : masters.values()) {
			if ((empty(s(r, "specialty_id")) || s(r, "specialty_id").equals(s(m, "category"))) && distance(r, m) <= 5000) list.add(m);
		}
		list.sort(Comparator.comparingDouble(m -> distance(r, m)));
		JsonArray a = new JsonArray();
		for (JsonObject m : list) a.add(s(m, "id"));
		return a;
	}

	/** The chosen craftsman's order for a request, at his quoted price plus the products' sale prices. */
	private JsonObject makeOrder(JsonObject r, JsonObject m, JsonArray products) {
		JsonObject a = find(r.getAsJsonArray("answers"), s(m, "id"), "craftid");
		double price = a == null ? Double.parseDouble(s(m, "price")) : Double.parseDouble(s(a, "price"));
		if (products == null) products = a == null ? new JsonArray() : a.getAsJsonArray("products");
		for (JsonElement e : products) price += Double.parseDouble(s(e.getAsJsonObject(), "sale_price"));
		JsonObject o = obj("id", id(), "reqid", s(r, "id"), "user", s(r, "user"), "craft", s(m, "id"), "price", price,
				"products", products, "state", 3, "pay_state", "0", "pay_method", "", "time", now(),
				"address", s(r, "address"), "lat", s(r, "lat"), "lng", s(r, "lng"), "msgs", new JsonArray(), "unread", 0,
				"order_type", empty(s(r, "booktime")) ? "1" : "2");
		orders.put(s(o, "id"), o);
		r.addProperty("state", 3);
		r.addProperty("order", s(o, "id"));
		push(s(r, "user"), obj("what", 716, "reqid", s(r, "id"), "message", "已为您选定" + s(m, "name")));
		return o;
	}

	private JsonObject requestState(JsonObject r) {
		JsonObject m = r.has("order") ? master(s(orders.get(s(r, "order")), "craft")) : null;
		return obj("num", r.getAsJsonArray("answers").size(), "state", r.get("state").getAsInt(),
				"id", r.has("order") ? s(r, "order") : s(r, "id"), "lat", m == null ? s(r, "lat") : s(m, "lat"),
				"lng", m == null ? s(r, "lng") : s(m, "lng"), "can_tel", m == null ? "1" : s(m, "can_tel"));
	}

	private String message(JsonObject o, String from, Map<String, String> p) {
		String id = id();
		o.getAsJsonArray("msgs").add(obj("id", id, "from", from, "time", date(now()),
				"coversation", p.getOrDefault("coversation", ""), "msg_type", p.getOrDefault("msg_type", "0"),
				"sound_url", p.getOrDefault("sound", ""), "sound_time", p.getOrDefault("sound_time", ""),
				"pic_url", p.getOrDefault("image", ""), "lat", p.getOrDefault("lat", ""), "lng", p.getOrDefault("lng", ""),
				"address", p.getOrDefault("address", "")));
		return id;
	}

	private void push(String userId, JsonObject push) {
		pushes.computeIfAbsent(userId, k -> new JsonArray()).add(push);
	}

	/** MasterResponse keys. */
	private JsonObject masterItem(JsonObject m, double lat, double lng) {
		return obj("craftId", s(m, "id"), "nickname", s(m, "name"), "header", s(m, "icon"), "small_header", s(m, "icon"),
				"tel", s(m, "mobile"), "price", s(m, "price"), "star", m.get("star").getAsInt(),
				"distance", Math.round(distance(lat, lng, m)), "order_count", s(m, "order_count"),
				"shopid", s(m, "shop_id"), "shopName", s(m, "shop_name"), "shopAddr", m.has("shop_id") ? s(m, "address") : "",
				"shopLat", s(m, "lat"), "shopLon", s(m, "lng"));
	}

	/** OrderMesterResponse keys: one craftsman's answer to a request. */
	private JsonObject answerItem(JsonObject r, JsonObject a) {
		JsonObject m = master(s(a, "craftid"));
		JsonObject d = pick(m, "name", "icon", "sex", "mobile", "shop_name", "shop_logo", "shop_code", "order_count",
				"month_order_count", "collect_count", "price");
		d.addProperty("orderid", s(r, "id"));
		d.addProperty("id", s(m, "id"));
		d.addProperty("star", s(m, "star"));
		d.addProperty("distance", String.valueOf(Math.round(distance(r, m))));
		d.addProperty("choose_price", s(a, "price"));
		d.addProperty("grabTime", s(a, "time"));
		d.addProperty("service_type", s(category(s(m, "category")), "name"));
		d.addProperty("shop_address", m.has("shop_id") ? s(m, "address") : "");
		d.addProperty("shop_lat", s(m, "lat"));
		d.addProperty("shop_lng", s(m, "lng"));
		d.add("shop_products", a.get("products"));
		return d;
	}

	/** OrderResponse keys. */
	private JsonObject orderItem(JsonObject o) {
		JsonObject m = master(s(o, "craft"));
		return obj("id", s(o, "id"), "order_id", s(o, "reqid"), "craftId", s(m, "id"), "user_id", s(o, "user"),
				"address", s(o, "address"), "data", date(o.get("time").getAsLong()), "state", s(o, "state"),
				"nickname", s(m, "name"), "header", s(m, "icon"), "star", s(m, "star"), "price", o.get("price").getAsDouble(),
				"service_name", s(category(s(m, "category")), "name"), "pay_state", s(o, "pay_state"),
				"pay_method", s(o, "pay_method"), "shop_name", s(m, "shop_name"), "shop_logo", s(m, "shop_logo"),
				"shop_address", m.has("shop_id") ? s(m, "address") : "", "longitude", s(m, "lng"), "latitude", s(m, "lat"),
				"order_type", s(o, "order_type"), "unread_msg_count", s(o, "unread"), "can_tel", s(m, "can_tel"));
	}

	// ---------------------------------------------------------------- small helpers

	private String id() {
		return String.valueOf(nextId++);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String date(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}

	private static boolean empty(String v) {
		return v == null || v.isEmpty();
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static String need(Map<String, String> p, String k) {
		if (empty(p.get(k))) throw new Fail(400, "缺少参数" + k);
		return p.get(k);
	}

	private static double num(Map<String, String> p, String k) {
		try {
			return Double.parseDouble(need(p, k));
		} catch (NumberFormatException e) {
			throw new Fail(400, "参数" + k + "不是数字");
		}
	}

	private static double distance(JsonObject r, JsonObject m) {
		return distance(Double.parseDouble(s(r, "lat")), Double.parseDouble(s(r, "lng")), m);
	}

	/** Metres between a point and a master (haversine). */
	private static double distance(double lat, double lng, JsonObject m) {
		double k = Math.PI / 180, lat2 = m.get("lat").getAsDouble(), lng2 = m.get("lng").getAsDouble();
		double a = Math.sin((lat2 - lat) * k / 2), b = Math.sin((lng2 - lng) * k / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat * k) * Math.cos(lat2 * k) * b * b));
	}

	private static JsonObject find(JsonArray a, String id) {
		return find(a, id, "id");
	}

	private static JsonObject find(JsonArray a, String value, String key) {
		for (JsonElement e : a) {
			if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
		}
		return null;
	}

	/** Rows start..start+size of a list ("start" is an offset, "size" defaults to 10). */
	private static JsonArray page(JsonArray a, Map<String, String> p) {
		int start = empty(p.get("start")) ? 0 : Integer.parseInt(p.get("start"));
		int size = empty(p.get("size")) ? 10 : Integer.parseInt(p.get("size"));
		JsonArray out = new JsonArray();
		for (int i = start; i < a.size() && i < start + size; i++) out.add(a.get(i));
		return out;
	}

	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject d = new JsonObject();
		for (String k : keys) d.addProperty(k, s(o, k));
		return d;
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
		return o;
	}

	private static JsonElement json(Object v) {
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof Number) return new JsonPrimitive((Number) v);
		if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
		return new JsonPrimitive(String.valueOf(v));
	}
}
