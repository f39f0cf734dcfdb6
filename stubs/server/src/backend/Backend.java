// The backend replacement: the app's own server can't be had, so this small working server answers
// every path that WebBinder names, on loopback. Accounts, subscriptions, comments, likes,
// collections, messages and feedback live in memory; channels, articles and images come from
// stubs/server/data. Tests and the start run it in-process; `main` runs it alone.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

	public static final int PORT = 18090;
	public static final String ROOT = "http://127.0.0.1:" + PORT + "/";
	/** The base address the server config hands the app. */
	public static final String BASE = ROOT + "octopus/";
	public static final String MY_SUBSCRIBE = "我的订阅";

	private static Backend running;

	private final File data;
	private HttpServer http;
	private final AtomicInteger ids = new AtomicInteger(1000);

	private JSONObject version;
	private final Map<String, JSONObject> channels = new LinkedHashMap<>();
	private final List<JSONObject> articles = new ArrayList<>();

	/** In memory: accounts by uid, and what the users did. */
	public final Map<String, User> users = new LinkedHashMap<>();
	public final List<Comment> comments = new ArrayList<>();
	public final List<Like> likes = new ArrayList<>();
	public final List<String[]> feedback = new ArrayList<>();
	private final Map<String, byte[]> heads = new HashMap<>();

	public static class User {
		public String uid, uuid, name, email, password, avatar = "", thirdId = "";
		public int bindType;
		public final Set<String> tags = new LinkedHashSet<>();
		public final List<String> collect = new ArrayList<>();
		public final List<JSONObject> messages = new ArrayList<>();
	}

	public static class Comment {
		public String id, parent, articleId, uid, byuid, content, date;
	}

	public static class Like {
		public String id, uid, articleId, commentId, parent, byuid;
	}

	public Backend(File data) {
		this.data = data;
	}

	/** Starts the one server of this process, with fresh state, or returns it as it is. */
	public static synchronized Backend start() throws IOException {
		if (running == null) {
			running = new Backend(new File(System.getProperty("backend.data", "stubs/server/data")));
			running.listen(PORT);
		}
		return running;
	}

	/** Forgets every account and what the users did; the data folder is read again. */
	public synchronized void reset() {
		users.clear();
		comments.clear();
		likes.clear();
		feedback.clear();
		heads.clear();
		load();
	}

	public void listen(int port) throws IOException {
		load();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private void load() {
		try {
			version = new JSONObject(read("version.json"));
			channels.clear();
			JSONArray cs = new JSONArray(read("channels.json"));
			for (int i = 0; i < cs.length(); i++) {
				channels.put(cs.getJSONObject(i).getString("channel_info_id"), cs.getJSONObject(i));
			}
			articles.clear();
			JSONArray as = new JSONArray(read("articles.json"));
			for (int i = 0; i < as.length(); i++) {
				articles.add(as.getJSONObject(i));
			}
		} catch (Exception e) {
			throw new IllegalStateException("backend data: " + e, e);
		}
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
	}

	/** Whether the version call offers an update to this platform. */
	public synchronized void offerUpdate(String platform, boolean offer) throws JSONException {
		version.getJSONObject("platforms").put(platform, new JSONObject().put("update", offer));
	}

	/** The file the offered update downloads, as an address under this server. */
	public synchronized void updateFile(String relative) throws JSONException {
		version.getJSONObject("update").put("http_url", relative);
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			// a picture's address without the size that may follow it, as Tencent's head addresses take ("/30")
			String picture = path.replaceFirst("^(/(images|head)/[^/]+)/\\d+$", "$1");
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/octopus/")) {
				Map<String, String> p = new HashMap<>();
				form(ex.getRequestURI().getRawQuery(), p);
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				byte[] file = null;
				if (type != null && type.startsWith("multipart/form-data")) {
					file = multipart(body, type.substring(type.indexOf("boundary=") + 9), p);
				} else {
					form(new String(body, StandardCharsets.UTF_8), p);
				}
				JSONObject reply;
				synchronized (this) {
					reply = answer(path.substring("/octopus/".length()) + "?" + p.get("method"), p, file);
				}
				send(ex, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/json/server_config.json")) {
				JSONObject config = new JSONObject();
				JSONArray vs = version.getJSONArray("versions");
				for (int i = 0; i < vs.length(); i++) {
					config.put("v_" + vs.getString(i).replace('.', '_'), BASE);
				}
				send(ex, 200, "application/json;charset=utf-8", config.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/head/") && heads.containsKey(picture.substring(6))) {
				send(ex, 200, "image/jpeg", heads.get(picture.substring(6)));
			} else if (path.startsWith("/images/") && !path.contains("..") && new File(data, picture.substring(1)).isFile()) {
				send(ex, 200, "image/png", Files.readAllBytes(new File(data, picture.substring(1)).toPath()));
			} else if (path.startsWith("/files/") && !path.contains("..") && new File(data, path.substring(1)).isFile()) {
				send(ex, 200, path.endsWith(".html") ? "text/html;charset=utf-8" : "application/octet-stream",
						Files.readAllBytes(new File(data, path.substring(1)).toPath()));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private static void form(String text, Map<String, String> p) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, "utf-8"), URLDecoder.decode(v, "utf-8"));
		}
	}

	/** Text parts go into p; the file part's bytes are returned. */
	private static byte[] multipart(byte[] body, String boundary, Map<String, String> p) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		byte[] file = null;
		for (String part : text.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
			int n = headers.indexOf("name=\"");
			String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
			if (headers.contains("filename=")) {
				file = content.getBytes(StandardCharsets.ISO_8859_1);
				p.put("_file_field", name);
			} else {
				p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	// ---------------------------------------------------------------- replies

	private static JSONObject reply(String code, String message) throws JSONException {
		return new JSONObject().put("result", code).put("message", message);
	}

	private static JSONObject ok(Object data, String message) throws JSONException {
		return reply("0", message).put("data", data);
	}

	/** Values the app passes through Util.encode arrive URL-encoded twice more. */
	static String decoded(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null) {
			return "";
		}
		try {
			return URLDecoder.decode(URLDecoder.decode(v, "utf-8"), "utf-8");
		} catch (Exception e) {
			return v;
		}
	}

	private static String get(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private static int number(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(get(p, key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * One page of items, with the paging fields. An empty list answers "m0002"; past the end of a
	 * list it answers end: "0" with no items where "0" ends the caller's loading, "m0002" where
	 * the caller reads that as the end.
	 */
	private static JSONObject page(List<JSONObject> all, Map<String, String> p, String key, String end) throws JSONException {
		int current = Math.max(number(p, "current", 1), 1);
		int size = Math.max(number(p, "pagesize", 10), 1);
		JSONArray items = new JSONArray();
		for (int i = (current - 1) * size; i < Math.min(all.size(), current * size); i++) {
			items.put(all.get(i));
		}
		JSONObject r = items.length() > 0 ? reply("0", "") : reply(all.isEmpty() ? "m0002" : end, "没有更多数据了");
		if (key == null) {
			r.put("data", items);
		} else {
			r.put("data", new JSONObject().put(key, items));
		}
		return r.put("current", current).put("pagesize", size).put("count", all.size())
				.put("pageNum", (all.size() + size - 1) / size);
	}

	private String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private String url(String relative) {
		return relative == null || relative.isEmpty() || relative.startsWith("http") ? relative : ROOT + relative;
	}

	private User user(Map<String, String> p) {
		return users.get(get(p, "uid"));
	}

	private JSONObject userJson(User u) throws JSONException {
		return new JSONObject().put("uid", u.uid).put("uuid", u.uuid).put("name", u.name).put("email", u.email)
				.put("password", u.password).put("avatar_url", u.avatar).put("bind_type", u.bindType);
	}

	private JSONObject article(String id) {
		for (JSONObject a : articles) {
			if (a.optString("channel_brief_info_id").equals(id)) {
				return a;
			}
		}
		return null;
	}

	private static JSONArray tagArray(JSONObject a) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray tags = a.getJSONArray("tags");
		for (int i = 0; i < tags.length(); i++) {
			out.put(new JSONObject().put("channel_info_id", tags.getString(i)));
		}
		return out;
	}

	private static boolean tagged(JSONObject a, String tag) {
		JSONArray tags = a.optJSONArray("tags");
		for (int i = 0; tags != null && i < tags.length(); i++) {
			if (tags.optString(i).equals(tag)) {
				return true;
			}
		}
		return false;
	}

	/** An article as the lists show it. */
	private JSONObject brief(JSONObject a) throws JSONException {
		String id = a.getString("channel_brief_info_id");
		return new JSONObject().put("channel_brief_info_id", id)
				.put("channel_brief_info_date", a.getString("channel_brief_info_date"))
				.put("channel_brief_info_title", a.getString("channel_brief_info_title"))
				.put("channel_brief_info_content", a.getString("channel_brief_info_content"))
				.put("content_from", a.getString("content_from")).put("resourcetype", a.getString("resourcetype"))
				.put("img_url", url(a.optString("img_url"))).put("icon_type", a.optString("icon_type"))
				.put("tip_img_url", "").put("tags", tagArray(a)).put("prop_num", articleLikes(id))
				.put("comment_num", commentsOf(id).size());
	}

	private int articleLikes(String articleId) {
		int n = 0;
		for (Like l : likes) {
			if (l.articleId.equals(articleId) && l.commentId.equals("0")) {
				n++;
			}
		}
		return n;
	}

	private List<Comment> commentsOf(String articleId) {
		List<Comment> out = new ArrayList<>();
		for (Comment c : comments) {
			if (c.articleId.equals(articleId)) {
				out.add(c);
			}
		}
		return out;
	}

	private List<Comment> children(String parentId) {
		List<Comment> out = new ArrayList<>();
		for (Comment c : comments) {
			if (c.parent.equals(parentId)) {
				out.add(c);
			}
		}
		return out;
	}

	private Comment comment(String id) {
		for (Comment c : comments) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	private JSONObject commentJson(Comment c) throws JSONException {
		User u = users.get(c.uid);
		JSONObject a = article(c.articleId);
		int props = 0;
		for (Like l : likes) {
			if (l.commentId.equals(c.id)) {
				props++;
			}
		}
		return new JSONObject().put("comment_id", c.id).put("decomment_id", c.parent).put("uid", c.uid)
				.put("byuid", c.byuid).put("name", u == null ? "" : u.name).put("avatar_url", u == null ? "" : u.avatar)
				.put("comment_content", c.content).put("comment_date", c.date).put("prop_num", props)
				.put("channel_brief_info_id", c.articleId)
				.put("channel_brief_info_date", a == null ? "" : a.getString("channel_brief_info_date"))
				.put("channel_brief_info_title", a == null ? "" : a.getString("channel_brief_info_title"))
				.put("comment_num", children(c.id).size());
	}

	/** A top comment with its first two replies; getChildCom pages over the rest. */
	private JSONObject parentJson(Comment c) throws JSONException {
		JSONArray first = new JSONArray();
		List<Comment> kids = children(c.id);
		for (int i = 0; i < Math.min(2, kids.size()); i++) {
			first.put(commentJson(kids.get(i)));
		}
		return commentJson(c).put("children_comments", first);
	}

	private void message(String toUid, JSONObject a, String text) throws JSONException {
		User to = users.get(toUid);
		if (to != null && a != null) {
			to.messages.add(0, brief(a).put("message_id", "m" + ids.incrementAndGet()).put("message_content", text));
		}
	}

	private JSONObject answer(String call, Map<String, String> p, byte[] file) throws JSONException {
		switch (call) {
		case "user.do?getVersion": {
			JSONObject platform = version.getJSONObject("platforms").optJSONObject(get(p, "platforms"));
			boolean offer = platform != null && platform.optBoolean("update");
			JSONObject d = new JSONObject().put("reset", url(version.getString("reset")))
					.put("recommend_apps", url(version.getString("recommend_apps")))
					.put("is_show_apps", version.getBoolean("is_show_apps"))
					.put("ads_img_url", url(version.getString("ads_img_url")));
			if (offer) {
				JSONObject u = version.getJSONObject("update");
				d.put("is_must_update", u.getBoolean("is_must_update")).put("title", u.getString("title"))
						.put("message", u.getString("message")).put("http_url", url(u.getString("http_url")));
			}
			return reply(offer ? "0" : "m0009", offer ? "有新版本" : "已是最新版本").put("data", d);
		}
		case "sys.do?getSystemConfigInfo":
			return ok(new JSONObject().put("config", new JSONArray()
					.put(new JSONObject().put("type", 1).put("url", url(version.getString("recommend_apps"))))
					.put(new JSONObject().put("type", 3).put("url", url(version.getString("weibo"))))), "");
		case "user.do?login":
			return login(p);
		case "user.do?bindLogin": {
			String third = get(p, "uuid");
			int type = number(p, "bind_type", 0);
			if (third.isEmpty()) {
				return reply("m0003", "缺少第三方账号");
			}
			for (User u : users.values()) {
				if (u.bindType == type && u.thirdId.equals(third)) {
					return ok(userJson(u), "登录成功");
				}
			}
			User u = newUser(decoded(p, "name"), "", "");
			u.thirdId = third;
			u.bindType = type;
			u.avatar = get(p, "avatar_url");
			return ok(userJson(u), "登录成功");
		}
		case "user.do?getUsetTags": {
			User u = user(p);
			if (u == null || u.tags.isEmpty()) {
				return reply("m0002", "还没有订阅");
			}
			JSONArray arr = new JSONArray();
			for (String t : u.tags) {
				arr.put(new JSONObject().put("channel_info_id", t));
			}
			return ok(arr, "");
		}
		case "user.do?userSubscription": {
			User u = user(p);
			List<String> tags = new ArrayList<>();
			for (String t : decoded(p, "tags").split(",")) {
				if (!t.isEmpty()) {
					if (!channels.containsKey(t)) {
						return reply("m0004", "没有这个标签：" + t);
					}
					tags.add(t);
				}
			}
			if (tags.isEmpty()) {
				return reply("m0004", "请选择标签");
			}
			if (u != null) {
				if (number(p, "type", 1) == 2) {
					u.tags.removeAll(tags);
				} else {
					u.tags.addAll(tags);
				}
			}
			return ok(new JSONArray(), number(p, "type", 1) == 2 ? "已取消订阅" : "订阅成功");
		}
		case "label.do?recommendChannel": {
			User u = user(p);
			JSONArray arr = new JSONArray();
			for (JSONObject c : channels.values()) {
				if (c.optBoolean("recommend") && (u == null || !u.tags.contains(c.getString("channel_info_id")))) {
					arr.put(new JSONObject().put("channel_info_id", c.getString("channel_info_id")));
				}
			}
			return ok(arr, "");
		}
		case "label.do?recommendSubscription": {
			List<String> singers = new ArrayList<>();
			for (String s : decoded(p, "tags").split(",")) {
				if (channels.containsKey(s)) {
					singers.add(s);
				}
			}
			return ok(new JSONObject().put("star", recommend("star", singers, get(p, "star_c_p")))
					.put("topic", recommend("topic", singers, get(p, "topic_c_p")))
					.put("theme", recommend("theme", singers, get(p, "them_c_p"))), "");
		}
		case "label.do?subscription": {
			User u = user(p);
			String search = p.containsKey("tag") ? decoded(p, "tag") : "";
			List<JSONObject> all = new ArrayList<>();
			for (JSONObject c : channels.values()) {
				String id = c.getString("channel_info_id");
				if (id.contains(search)) {
					all.add(new JSONObject().put("channel_info_id", id).put("description", c.getString("description"))
							.put("is_subscription", u != null && u.tags.contains(id) ? 1 : 0));
				}
			}
			return page(all, p, null, "0");
		}
		case "label.do?myChannelBriefListV2": {
			String tag = decoded(p, "tags");
			tag = tag.endsWith(",") ? tag.substring(0, tag.length() - 1) : tag;
			User u = user(p);
			List<JSONObject> all = new ArrayList<>();
			for (JSONObject a : articles) {
				boolean mine = tag.equals(MY_SUBSCRIBE);
				boolean in = false;
				if (mine && (u == null || u.tags.isEmpty())) {
					in = true;
				} else if (mine) {
					for (String t : u.tags) {
						in |= tagged(a, t);
					}
				} else {
					in = tagged(a, tag);
				}
				if (in) {
					all.add(brief(a));
				}
			}
			JSONObject r = page(all, p, "channel_brief_infos", "0");
			r.getJSONObject("data").put("tag", tag);
			return r;
		}
		case "info.do?getBriefInfo":
			return content(p);
		case "comment.do?getCommnetList": {
			String id = decoded(p, "channel_brief_info_id");
			List<JSONObject> all = new ArrayList<>();
			for (int i = comments.size() - 1; i >= 0; i--) {
				Comment c = comments.get(i);
				if (c.articleId.equals(id) && c.parent.equals("0")) {
					all.add(parentJson(c));
				}
			}
			return page(all, p, null, "m0002").put("comment_num", commentsOf(id).size());
		}
		case "comment.do?getChildrenCommnetList": {
			List<Comment> kids = children(get(p, "decomment_id"));
			List<JSONObject> rest = new ArrayList<>();
			for (int i = 2; i < kids.size(); i++) {
				rest.add(commentJson(kids.get(i)));
			}
			return page(rest, p, "children_comments", "0");
		}
		case "comment.do?setComment": {
			User u = user(p);
			JSONObject a = article(decoded(p, "channel_brief_info_id"));
			String text = decoded(p, "comment_content").trim();
			if (u == null) {
				return reply("m0001", "请先登录");
			} else if (a == null) {
				return reply("m0003", "文章不存在");
			} else if (text.isEmpty()) {
				return reply("m0006", "评论内容不能为空");
			}
			String parent = get(p, "decomment_id").isEmpty() ? "0" : get(p, "decomment_id");
			if (!parent.equals("0") && comment(parent) == null) {
				return reply("m0003", "评论不存在");
			}
			Comment c = new Comment();
			c.id = "c" + ids.incrementAndGet();
			c.parent = parent;
			c.articleId = a.getString("channel_brief_info_id");
			c.uid = u.uid;
			c.byuid = get(p, "byuid").isEmpty() ? "0" : get(p, "byuid");
			c.content = text;
			c.date = now();
			comments.add(c);
			if (!c.byuid.equals("0") && !c.byuid.equals(u.uid)) {
				message(c.byuid, a, u.name + "回复了你：" + text);
			}
			return ok(commentJson(c), "评论成功");
		}
		case "comment.do?removeComment": {
			Comment c = comment(get(p, "comment_id"));
			if (c == null) {
				return reply("m0003", "评论不存在");
			} else if (!c.uid.equals(get(p, "uid"))) {
				return reply("m0010", "只能删除自己的评论");
			}
			comments.removeIf(x -> x == c || x.parent.equals(c.id));
			likes.removeIf(l -> l.commentId.equals(c.id));
			return ok(new JSONArray(), "删除成功");
		}
		case "comment.do?getMyCommentList": {
			List<JSONObject> all = new ArrayList<>();
			for (int i = comments.size() - 1; i >= 0; i--) {
				if (comments.get(i).uid.equals(get(p, "uid"))) {
					all.add(commentJson(comments.get(i)));
				}
			}
			return page(all, p, null, "m0002");
		}
		case "user.do?propStamp":
			return like(p);
		case "user.do?getMyPropStamp": {
			List<JSONObject> all = new ArrayList<>();
			for (int i = likes.size() - 1; i >= 0; i--) {
				Like l = likes.get(i);
				JSONObject a = article(l.articleId);
				if (l.uid.equals(get(p, "uid")) && a != null) {
					all.add(brief(a).put("propstampid", l.id).put("comment_id", l.commentId)
							.put("decomment_id", l.parent).put("byuid", l.byuid));
				}
			}
			return page(all, p, null, "m0002");
		}
		case "user.do?setCollectInfo": {
			User u = user(p);
			String id = get(p, "channel_brief_info_id");
			if (u == null) {
				return reply("m0001", "请先登录");
			} else if (article(id) == null) {
				return reply("m0003", "文章不存在");
			} else if (number(p, "type", 1) == 2) {
				u.collect.remove(id);
				return ok(new JSONArray(), "已取消收藏");
			} else if (u.collect.contains(id)) {
				return reply("m0008", "已经收藏过了");
			}
			u.collect.add(0, id);
			return ok(new JSONArray(), "收藏成功");
		}
		case "user.do?getCollectList": {
			User u = user(p);
			List<JSONObject> all = new ArrayList<>();
			for (String id : u == null ? new ArrayList<String>() : u.collect) {
				all.add(brief(article(id)));
			}
			return page(all, p, null, "0");
		}
		case "user.do?message": {
			User u = user(p);
			if (u == null) {
				return reply("m0001", "请先登录");
			}
			if (number(p, "type", 1) == 2) {
				boolean gone = u.messages.removeIf(m -> m.optString("message_id").equals(get(p, "message_id")));
				return gone ? ok(new JSONArray(), "删除成功") : reply("m0003", "消息不存在");
			}
			return page(u.messages, p, null, "m0002");
		}
		case "user.do?upload": {
			User u = user(p);
			if (u == null || !u.password.equals(get(p, "password"))) {
				return reply("m0001", "账号验证失败");
			} else if (file == null || file.length == 0 || !get(p, "_file_field").equals(get(p, "fieldname"))) {
				return reply("m0006", "没有收到图片");
			}
			String name = u.uid + "_" + ids.incrementAndGet() + ".jpg";
			heads.put(name, file);
			u.avatar = ROOT + "head/" + name;
			return ok(new JSONObject().put("avatar_url", u.avatar), "上传成功");
		}
		case "user.do?feedback": {
			String content = decoded(p, "content").trim();
			if (content.isEmpty()) {
				return reply("m0006", "反馈内容不能为空");
			}
			feedback.add(new String[] { get(p, "uid"), get(p, "contact"), content });
			return ok(new JSONArray(), "感谢您的反馈");
		}
		default:
			return reply("m0404", "未知的请求：" + call);
		}
	}

	private JSONArray recommend(String type, List<String> first, String paging) throws JSONException {
		String[] cp = paging.split(",");
		int current = cp.length == 2 ? Integer.parseInt(cp[0].trim()) : 1;
		int size = cp.length == 2 ? Integer.parseInt(cp[1].trim()) : 6;
		List<JSONObject> all = new ArrayList<>();
		for (String s : first) {
			if (channels.get(s).getString("type").equals(type)) {
				all.add(channels.get(s));
			}
		}
		for (JSONObject c : channels.values()) {
			if (c.getString("type").equals(type) && !all.contains(c)) {
				all.add(c);
			}
		}
		JSONArray out = new JSONArray();
		for (int i = (current - 1) * size; i < Math.min(all.size(), current * size); i++) {
			JSONObject c = all.get(i);
			out.put(new JSONObject().put("name", c.getString("channel_info_id"))
					.put("channel_info_id", c.getString("channel_info_id")).put("description", c.getString("description")));
		}
		return out;
	}

	private User newUser(String name, String email, String password) {
		User u = new User();
		u.uid = String.valueOf(ids.incrementAndGet());
		u.uuid = UUID.randomUUID().toString();
		u.name = name;
		u.email = email;
		u.password = password;
		users.put(u.uid, u);
		return u;
	}

	private JSONObject login(Map<String, String> p) throws JSONException {
		String email = get(p, "email").trim();
		String password = get(p, "password");
		String name = decoded(p, "name").trim();
		boolean register = number(p, "type", 1) == 2;
		if (email.isEmpty() || password.isEmpty() || (register && name.isEmpty())) {
			return reply("m0006", "请填写完整的信息");
		}
		User found = null;
		for (User u : users.values()) {
			if (u.bindType == 0 && u.email.equalsIgnoreCase(email)) {
				found = u;
			}
		}
		if (register) {
			if (found != null) {
				return reply("m0005", "该邮箱已被注册");
			}
			found = newUser(name, email, password);
			return ok(new JSONArray().put(userJson(found)), "注册成功");
		}
		if (found == null) {
			return reply("m0004", "用户不存在");
		} else if (!found.password.equals(password)) {
			return reply("m0004", "密码错误");
		}
		return ok(new JSONArray().put(userJson(found)), "登录成功");
	}

	private JSONObject content(Map<String, String> p) throws JSONException {
		JSONObject a = article(get(p, "channel_brief_info_id"));
		if (a == null) {
			return reply("m0003", "文章不存在");
		}
		String id = a.getString("channel_brief_info_id");
		JSONObject d = brief(a);
		boolean proped = false;
		for (Like l : likes) {
			proped |= l.uid.equals(get(p, "uid")) && l.articleId.equals(id) && l.commentId.equals("0");
		}
		d.put("is_proped", proped).put("source_url", url(a.optString("source_url")));
		JSONArray first = new JSONArray();
		for (int i = comments.size() - 1; i >= 0 && first.length() < 3; i--) {
			if (comments.get(i).articleId.equals(id) && comments.get(i).parent.equals("0")) {
				first.put(commentJson(comments.get(i)));
			}
		}
		d.put("comment_infos", first);
		JSONArray related = new JSONArray();
		for (JSONObject o : articles) {
			JSONArray tags = a.getJSONArray("tags");
			boolean shares = false;
			for (int i = 0; i < tags.length(); i++) {
				shares |= tagged(o, tags.getString(i));
			}
			if (o != a && shares && related.length() < 3) {
				related.put(brief(o));
			}
		}
		d.put("relevant_documents", related);
		JSONArray res = new JSONArray();
		JSONArray rs = a.getJSONArray("resources");
		for (int i = 0; i < rs.length(); i++) {
			JSONObject r = rs.getJSONObject(i);
			JSONArray spans = new JSONArray();
			JSONArray ts = r.optJSONArray("tags");
			for (int j = 0; ts != null && j < ts.length(); j++) {
				JSONObject t = ts.getJSONObject(j);
				spans.put(new JSONObject().put("name", t.getString("name")).put("start_position", t.getInt("start"))
						.put("length", t.getInt("length")).put("android_font_color", t.getString("color")));
			}
			res.put(new JSONObject().put("resource_info_type", r.getInt("type"))
					.put("resource_info_content", r.optString("content")).put("resource_info_normal_url", url(r.optString("url")))
					.put("resource_info_ios_url", url(r.optString("ios_url"))).put("resource_tags", spans));
		}
		d.put("resources_ids", res);
		return ok(d, "");
	}

	private JSONObject like(Map<String, String> p) throws JSONException {
		User u = user(p);
		if (u == null) {
			return reply("m0001", "请先登录");
		}
		String article = get(p, "channel_brief_info_id");
		String commentId = get(p, "comment_id").isEmpty() ? "0" : get(p, "comment_id");
		if (number(p, "dctype", 1) == 2) {
			String stamp = get(p, "propstampid");
			boolean gone = likes.removeIf(l -> l.uid.equals(u.uid) && (stamp.isEmpty()
					? l.articleId.equals(article) && l.commentId.equals(commentId) : l.id.equals(stamp)));
			return gone ? ok(new JSONArray(), "已取消赞") : reply("m0003", "还没有赞过");
		}
		JSONObject a = article(article);
		if (a == null) {
			return reply("m0003", "文章不存在");
		}
		for (Like l : likes) {
			if (l.uid.equals(u.uid) && l.articleId.equals(article) && l.commentId.equals(commentId)) {
				return reply("m0007", "已经赞过了");
			}
		}
		Like l = new Like();
		l.id = "p" + ids.incrementAndGet();
		l.uid = u.uid;
		l.articleId = article;
		l.commentId = commentId;
		l.parent = get(p, "decomment_id").isEmpty() ? "0" : get(p, "decomment_id");
		l.byuid = get(p, "byuid").isEmpty() ? "0" : get(p, "byuid");
		likes.add(l);
		Comment c = comment(commentId);
		if (c != null && !c.uid.equals(u.uid)) {
			message(c.uid, a, u.name + "赞了你的评论");
		}
		return ok(new JSONObject().put("propstampid", l.id), "点赞成功");
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("backend on " + ROOT + " (server config " + ROOT + "json/server_config.json)");
		Thread.currentThread().join();
	}
}
