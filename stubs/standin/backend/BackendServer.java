// Stand-in for the app's own backend (HttpConn.DOMAIN, paths under /bugle/api/v1): an in-memory HTTP
// server on 127.0.0.1 (JDK com.sun.net.httpserver) with accounts, tokens, friendships, outings, groups,
// tasks and bills, per-object and per-user timestamps for sync, and notices sent through the chat
// stand-in (com.easemob.chat.EMRelay) from the account "SD". Replies carry the field names and JSON
// types the app's request classes parse.
package standin.backend;

import com.easemob.chat.EMRelay;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
	static final String PREFIX = "/bugle/api/v1";
	static final String DOWNLOAD = "/bugle/download/";
	/** Outing status texts; the index is the status code (R.array.outting_status_str). */
	static final List<String> STATUS = Arrays.asList("hidden", "open", "full", "started", "closed");
	static final Set<String> OPEN = new HashSet<String>(Arrays.asList("/auth/login", "/auth/register",
			"/auth/register/code", "/account/get_reset_pwd_code", "/account/reset_pwd", "/misc/check_version"));
	/** Per-user category timestamps: own profile, friendships, outings, groups, tasks, friends' profiles. */
	static final int PROFILE = 0, FRIENDSHIP = 1, OUTING = 2, GROUP = 3, TASK = 4, FRIEND_PROFILE = 5;

	interface Route {
		void handle(Call c) throws Exception;
	}

	static class Fail extends Exception {
		final int ret;

		Fail(int ret, String msg) {
			super(msg);
			this.ret = ret;
		}
	}

	static class User {
		int uid;
		String phone, pwd, chatPwd, token = "", tokenDate;
		long tokenExp, ts;
		/** display_name, province, city, location, description, img_hd_url, email, phone, gender, login_name */
		final JSONObject prof = new JSONObject();
		final Set<Integer> friends = new LinkedHashSet<Integer>(), requests = new LinkedHashSet<Integer>();
		final long[] gts = new long[6];
	}

	static class Outing {
		int id, owner, defGroup;
		long ts;
		/** activity_title, _create_date, _start_date, _end_date, _place, _detail, _plan, _status */
		final JSONObject f = new JSONObject();
		List<String> pics = new ArrayList<String>();
		final Set<Integer> members = new LinkedHashSet<Integer>(), admins = new LinkedHashSet<Integer>();
		/** invitee uid -> inviter uid */
		final Map<Integer, Integer> invitees = new LinkedHashMap<Integer, Integer>();
		/** member uid -> male, female, child, car */
		final Map<Integer, int[]> counts = new HashMap<Integer, int[]>();
		final int[] sums = new int[4];
	}

	static class Group {
		int id, aid, owner;
		long ts;
		String name, desc, created, im;
		List<String> pics = new ArrayList<String>();
		final Set<Integer> members = new LinkedHashSet<Integer>(), voice = new LinkedHashSet<Integer>();
	}

	static class Task {
		int id, aid, assigner;
		String type, status = "open";
		long ts;
		/** subject, description, create_date, start_date, due_date, reminder, priority, location */
		final JSONObject f = new JSONObject();
		/** assignee uid -> status, checked, location, checkin_time, comments */
		final Map<Integer, JSONObject> asg = new LinkedHashMap<Integer, JSONObject>();
		/** checklist items and vote choices: id -> item */
		final Map<Integer, Item> items = new LinkedHashMap<Integer, Item>();
		final Map<Integer, Bill> bills = new LinkedHashMap<Integer, Bill>();
	}

	static class Item {
		int id;
		String name;
		/** checklist: owner -> checked; vote: voter -> true */
		final Map<Integer, Boolean> who = new TreeMap<Integer, Boolean>();
	}

	static class Bill {
		int id, biller, payer, money;
		String type, desc, time, place, created;
		List<String> pics = new ArrayList<String>();
		/** uid -> share weight */
		final Map<Integer, Integer> shares = new TreeMap<Integer, Integer>();
	}

	/** One request: its parameters, the caller, the reply and the notices to send after it. */
	class Call {
		final Map<String, List<String>> p = new HashMap<String, List<String>>();
		User me;
		JSONObject out = new JSONObject();
		final List<Object[]> notices = new ArrayList<Object[]>();

		void add(String k, String v) {
			List<String> l = p.get(k);
			if (l == null)
				p.put(k, l = new ArrayList<String>());
			l.add(v);
		}

		String s(String k) {
			List<String> l = p.get(k);
			return l == null ? null : l.get(0);
		}

		List<String> all(String k) {
			List<String> l = p.get(k);
			return l == null ? Collections.<String>emptyList() : l;
		}

		String need(String k) throws Fail {
			String v = s(k);
			if (v == null)
				throw new Fail(101, "missing " + k);
			return v;
		}

		int i(String k) throws Fail {
			try {
				return Integer.parseInt(need(k).trim());
			} catch (NumberFormatException e) {
				throw new Fail(101, "bad " + k);
			}
		}

		long l(String k, long def) {
			try {
				return Long.parseLong(s(k));
			} catch (RuntimeException e) {
				return def;
			}
		}

		List<Integer> ids(String k) {
			return parseIds(s(k));
		}

		Call put(String k, Object v) throws JSONException {
			out.put(k, v);
			return this;
		}

		/** Queues notice sdType to each user in to but the caller, from the caller. */
		void notice(int sdType, Collection<Integer> to, Object... attrs) {
			if ("false".equals(s("notify_req")) || me == null)
				return;
			String msg = s("notify_content");
			Map<String, Object> ext = new HashMap<String, Object>();
			ext.put("sdType", sdType);
			ext.put("uid", me.uid);
			ext.put("uname", name(me));
			ext.put("ouid", me.uid);
			ext.put("msg", msg == null || msg.length() == 0 ? "o" : msg);
			ext.put("ack_req", "true".equals(s("ack_req")) ? 1 : 0);
			for (int n = 0; n + 1 < attrs.length; n += 2)
				ext.put((String) attrs[n], attrs[n + 1]);
			for (int uid : new LinkedHashSet<Integer>(to))
				if (uid != me.uid && users.containsKey(uid))
					notices.add(new Object[] { "u" + uid, ext });
		}
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<Integer, User> users = new TreeMap<Integer, User>();
	private final Map<Integer, Outing> outings = new TreeMap<Integer, Outing>();
	private final Map<Integer, Group> groups = new TreeMap<Integer, Group>();
	private final Map<Integer, Task> tasks = new TreeMap<Integer, Task>();
	/** deleted group or task id -> {outing id, task type}, for the del entries of /sync/report_ts */
	private final Map<Integer, Object[]> gone = new HashMap<Integer, Object[]>();
	/** phone -> last SMS code sent to it */
	private final Map<String, String> sms = new HashMap<String, String>();
	private final List<JSONObject> feedback = new ArrayList<JSONObject>(), uploads = new ArrayList<JSONObject>();
	/** files the download server serves (a new version's APK): name -> content */
	private final Map<String, byte[]> downloads = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private int nextUid = 10000, nextId = 100;
	private long clock = 1000000;
	private int tokenLife = 7 * 24 * 3600;
	private int latestCode = 1;
	private String latestName = "1.0", latestUrl = "", latestDesc = "";
	private boolean latestPrompt = true;
	private String voiceHost = "127.0.0.1";
	private int voicePort;

	private BackendServer() throws IOException {
		r("/auth/login", this::login);
		r("/auth/register", this::register);
		r("/auth/register/code", this::registerCode);
		r("/auth/extend_token", this::extendToken);
		r("/auth/logout", this::logout);
		r("/auth/is_registered", this::isRegistered);
		r("/account/change_pwd", this::changePwd);
		r("/account/get_reset_pwd_code", this::resetPwdCode);
		r("/account/reset_pwd", this::resetPwd);
		r("/account/get_profile", this::getProfile);
		r("/account/update_profile", this::updateProfile);
		r("/misc/check_version", this::checkVersion);
		r("/sync/global_ts", this::globalTs);
		r("/sync/report_ts", this::reportTs);
		r("/user/show", this::userShow);
		r("/user/show_batch", this::userShowBatch);
		r("/user/feedback", this::feedback);
		r("/file/upload", this::fileUpload);
		r("/test/template", c -> outing(c, "activity_id"));
		r("/friendship/add", this::friendAdd);
		r("/friendship/reply", this::friendReply);
		r("/friendship/delete", this::friendDelete);
		r("/friendship/detail", this::friendDetail);
		r("/friendship/list", this::friendList);
		r("/friendship/is_friend", this::isFriend);
		r("/activity/create", this::activityCreate);
		r("/activity/update", this::activityUpdate);
		r("/activity/detail", this::activityDetail);
		r("/activity/list", this::activityList);
		r("/activity/delete", this::activityDelete);
		r("/activity/exit", this::activityExit);
		r("/activity/invite", this::activityInvite);
		r("/activity/reply", this::activityReply);
		r("/activity/role/assign", this::roleAssign);
		r("/activity/role/query", this::roleQuery);
		r("/group/create", this::groupCreate);
		r("/group/add", this::groupAdd);
		r("/group/del_user", this::groupDelUser);
		r("/group/delete", this::groupDelete);
		r("/group/exit", this::groupExit);
		r("/group/detail", this::groupDetail);
		r("/group/update", this::groupUpdate);
		r("/group/list", this::groupList);
		r("/rtv/logon", this::rtvLogon);
		r("/rtv/logoff", this::rtvLogoff);
		r("/rtv/is_enabled", c -> c.put("enabled", group(c).voice.size() > 0));
		r("/rtv/invite", this::rtvInvite);
		r("/task/create_task", c -> created(c, newTask(c, "base", "ids", "subject", "description"), "task_id"));
		r("/task/get_info", this::taskInfo);
		r("/task/update_task", this::taskUpdate);
		r("/task/delete_task", c -> taskDelete(c, "task_id"));
		r("/task/update_assignees", this::taskAssignees);
		r("/task/update_assignee_state", this::taskState);
		r("/checkin/create", c -> created(c, newTask(c, "checkin", "assignees_uid", "subject", "description"), "checkin_id"));
		r("/checkin/checked", this::checkinChecked);
		r("/checkin/get_status", c -> checkinStatus(c, false));
		r("/checkin/show", c -> checkinStatus(c, true));
		r("/checkin/report", this::checkinReport);
		r("/checkin/delete", c -> taskDelete(c, "checkin_id"));
		r("/vote/init", this::voteInit);
		r("/vote/get_detail", this::voteDetail);
		r("/vote/reply", this::voteReply);
		r("/vote/summary_list", this::voteSummary);
		r("/checklist/create", this::checklistCreate);
		r("/checklist/update", this::checklistUpdate);
		r("/checklist/report", this::checklistReport);
		r("/checklist/get_status", c -> checklistInfo(c, false));
		r("/checklist/get_info", c -> checklistInfo(c, true));
		r("/bill/create_task", c -> created(c, newTask(c, "bill", "ids", "subject", "description"), "task_id"));
		r("/bill/add", c -> billSave(c, true));
		r("/bill/update", c -> billSave(c, false));
		r("/bill/delete", this::billDelete);
		r("/bill/list", this::billList);
		r("/bill/report", this::billReport);
		// the helpdesk's chat account, which the app's helpdesk row chats with
		EMRelay.registerUser("helpdesk", UUID.randomUUID().toString());
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext(PREFIX, this::serve);
		http.createContext(DOWNLOAD, this::download);
		http.setExecutor(pool);
	}

	private void r(String path, Route route) {
		routes.put(path, route);
	}

	// ------------------------------------------------------------------ public API

	/** Starts a server on a free port of 127.0.0.1. */
	public static BackendServer start() {
		try {
			BackendServer s = new BackendServer();
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The value for the bugle.domain system property. */
	public String domain() {
		return "127.0.0.1:" + http.getAddress().getPort() + "/bugle";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Sets the latest app version that /misc/check_version offers (prompt false = forced upgrade). */
	public synchronized void setLatestVersion(int code, String name, String url, String description, boolean prompt) {
		latestCode = code;
		latestName = name;
		latestUrl = url;
		latestDesc = description;
		latestPrompt = prompt;
	}

	/** Sets the T1 address that /rtv/logon hands out. */
	public synchronized void setVoiceServer(String host, int port) {
		voiceHost = host;
		voicePort = port;
	}

	/** Test setup: creates an account (with its chat account) and returns its uid. */
	public synchronized int createUser(String phone, String password, String displayName) {
		User u = newUser(phone, password);
		put(u.prof, "display_name", displayName);
		return u.uid;
	}

	/** Test setup: the code last sent by SMS to phone (invite or password reset); issues one if none was. */
	public synchronized String smsCode(String phone) {
		if (!sms.containsKey(phone))
			sms.put(phone, String.format(Locale.US, "%06d", random.nextInt(1000000)));
		return sms.get(phone);
	}

	/** Test setup: makes the user's current token expired. */
	public synchronized void expireToken(int uid) {
		users.get(uid).tokenExp = 0;
	}

	/** Test setup: runs one path as user uid (token not checked), sends its notices, returns its reply. */
	public JSONObject call(int uid, String path, String... kv) {
		Call c = new Call();
		for (int n = 0; n + 1 < kv.length; n += 2)
			c.add(kv[n], kv[n + 1]);
		synchronized (this) {
			c.me = users.get(uid);
		}
		return run(path, c, false);
	}

	/** Feedback kept by /user/feedback: uid, title, content, phone. */
	public synchronized List<JSONObject> feedback() {
		return new ArrayList<JSONObject>(feedback);
	}

	/** Test setup: serves content at the returned URL, as the app's download server does (a new version's APK). */
	public synchronized String serveDownload(String name, byte[] content) {
		downloads.put(name, content);
		return "http://127.0.0.1:" + http.getAddress().getPort() + DOWNLOAD + name;
	}

	/** Files kept by /file/upload: uid, file_name, mime_type, file_type, content (decoded text). */
	public synchronized List<JSONObject> uploads() {
		return new ArrayList<JSONObject>(uploads);
	}

	// ------------------------------------------------------------------ transport

	private void serve(HttpExchange ex) throws IOException {
		Call c = new Call();
		try {
			parse(ex.getRequestURI().getRawQuery(), c);
			parse(new String(readAll(ex.getRequestBody()), "UTF-8"), c);
			String path = ex.getRequestURI().getPath().substring(PREFIX.length());
			byte[] body = ascii(run(path.startsWith("/") ? path : "/" + path, c, true).toString()).getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		} finally {
			ex.close();
		}
	}

	private void download(HttpExchange ex) throws IOException {
		byte[] body;
		synchronized (this) {
			body = downloads.get(ex.getRequestURI().getPath().substring(DOWNLOAD.length()));
		}
		try {
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		} finally {
			ex.close();
		}
	}

	private JSONObject run(String path, Call c, boolean checkToken) {
		synchronized (this) {
			try {
				Route route = routes.get(path);
				if (route == null)
					throw new Fail(302, "no api " + path);
				if (checkToken && !OPEN.contains(path))
					c.me = auth(c);
				route.handle(c);
				c.out.put("ret", 0);
			} catch (Exception e) {
				c.notices.clear();
				c.out = new JSONObject();
				put(c.out, "ret", e instanceof Fail ? ((Fail) e).ret : 99);
				put(c.out, "error", String.valueOf(e.getMessage()));
			}
		}
		for (Object[] n : c.notices) {
			@SuppressWarnings("unchecked")
			Map<String, Object> ext = (Map<String, Object>) n[1];
			try {
				EMRelay.sendText("SD", (String) n[0], false, (String) ext.get("msg"), ext);
			} catch (IllegalArgumentException e) {
				// recipient has no chat account
			}
		}
		return c.out;
	}

	private User auth(Call c) throws Fail {
		User u = users.get((int) c.l("uid", 0));
		if (u == null || !u.token.equals(c.s("token")) || System.currentTimeMillis() >= u.tokenExp)
			throw new Fail(201, "invalid token");
		return u;
	}

	private static void parse(String raw, Call c) throws IOException {
		if (raw == null || raw.length() == 0)
			return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				c.add(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bytes.write(buf, 0, n);
		return bytes.toByteArray();
	}

	/** Escapes non-ASCII characters, so the reply reads the same in any default charset. */
	private static String ascii(String json) {
		StringBuilder sb = new StringBuilder(json.length());
		for (char ch : json.toCharArray())
			sb.append(ch < 0x7f ? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
		return sb.toString();
	}

	// ------------------------------------------------------------------ helpers

	private static void put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static List<Integer> parseIds(String s) {
		List<Integer> ids = new ArrayList<Integer>();
		if (s != null)
			for (String part : s.split("[,\\[\\]\\s\"]+"))
				if (part.length() > 0)
					try {
						ids.add(Integer.parseInt(part));
					} catch (NumberFormatException e) {
						// not an id
					}
		return ids;
	}

	static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	private long tick() {
		return clock += 1000;
	}

	private static JSONObject ts(String type, int id, long ts) {
		JSONObject o = new JSONObject();
		put(o, "type", type);
		put(o, "type_id", id);
		put(o, "ts", ts);
		return o;
	}

	private static JSONArray arr(Collection<?> values) {
		JSONArray a = new JSONArray();
		for (Object v : values)
			a.put(v);
		return a;
	}

	private User newUser(String phone, String password) {
		User u = new User();
		u.uid = ++nextUid;
		u.phone = phone;
		u.pwd = password;
		u.chatPwd = UUID.randomUUID().toString().substring(0, 8);
		u.ts = tick();
		put(u.prof, "display_name", "");
		put(u.prof, "login_name", phone);
		put(u.prof, "phone", phone);
		put(u.prof, "province", 0);
		put(u.prof, "city", 0);
		for (String k : new String[] { "location", "description", "img_hd_url", "email", "gender" })
			put(u.prof, k, "");
		users.put(u.uid, u);
		EMRelay.registerUser("u" + u.uid, u.chatPwd);
		return u;
	}

	private User byPhone(String phone) {
		for (User u : users.values())
			if (u.phone.equals(phone))
				return u;
		return null;
	}

	private String name(User u) {
		String n = u.prof.optString("display_name");
		return n.length() == 0 ? u.phone : n;
	}

	/** The profile fields the profile replies share, plus uid and c_a_list. */
	private JSONObject profile(User u) throws JSONException {
		JSONObject o = new JSONObject(u.prof.toString());
		o.put("uid", u.uid);
		List<Integer> owned = new ArrayList<Integer>();
		for (Outing a : outings.values())
			if (a.owner == u.uid)
				owned.add(a.id);
		o.put("c_a_list", arr(owned));
		return o;
	}

	private void newToken(User u) {
		if (System.currentTimeMillis() >= u.tokenExp)
			u.token = UUID.randomUUID().toString();
		u.tokenDate = now();
		u.tokenExp = System.currentTimeMillis() + tokenLife * 1000L;
	}

	private void tokenReply(Call c, User u) throws JSONException {
		c.put("token", u.token).put("request_date", u.tokenDate).put("expire_in", tokenLife);
	}

	/** Marks a change of category cat for the users given. */
	private void bump(int cat, long ts, Collection<Integer> uids) {
		for (int uid : uids)
			if (users.containsKey(uid))
				users.get(uid).gts[cat] = ts;
	}

	private Set<Integer> audience(Outing o) {
		Set<Integer> s = new LinkedHashSet<Integer>(o.members);
		s.add(o.owner);
		s.addAll(o.invitees.keySet());
		return s;
	}

	private Set<Integer> audience(Task t) {
		Set<Integer> s = new LinkedHashSet<Integer>(t.asg.keySet());
		s.add(t.assigner);
		return s;
	}

	private long touch(Outing o, Integer... extra) {
		o.ts = tick();
		bump(OUTING, o.ts, audience(o));
		bump(OUTING, o.ts, Arrays.asList(extra));
		return o.ts;
	}

	private long touch(Group g, Collection<Integer> extra) {
		g.ts = tick();
		bump(GROUP, g.ts, g.members);
		bump(GROUP, g.ts, extra);
		return g.ts;
	}

	private long touch(Task t, Collection<Integer> extra) {
		t.ts = tick();
		bump(TASK, t.ts, audience(t));
		bump(TASK, t.ts, extra);
		return t.ts;
	}

	private Outing outing(Call c, String key) throws Fail {
		Outing o = outings.get(c.i(key));
		if (o == null)
			throw new Fail(1002, "no outing");
		if (!audience(o).contains(c.me.uid))
			throw new Fail(303, "not in outing");
		return o;
	}

	private Outing member(Call c, String key) throws Fail {
		Outing o = outing(c, key);
		if (!o.members.contains(c.me.uid))
			throw new Fail(303, "not a member");
		return o;
	}

	private Outing manager(Call c, String key) throws Fail {
		Outing o = member(c, key);
		if (o.owner != c.me.uid && !o.admins.contains(c.me.uid))
			throw new Fail(303, "not an admin");
		return o;
	}

	private Group group(Call c) throws Fail {
		Group g = groups.get(c.i("group_id"));
		if (g == null)
			throw new Fail(1002, "no group");
		if (!outings.get(g.aid).members.contains(c.me.uid))
			throw new Fail(303, "not in outing");
		return g;
	}

	private Task task(Call c, String key) throws Fail {
		Task t = tasks.get(c.i(key));
		if (t == null)
			throw new Fail(1002, "no task");
		if (!audience(t).contains(c.me.uid) && !outings.get(t.aid).members.contains(c.me.uid))
			throw new Fail(303, "not in task");
		return t;
	}

	private Object[] outingAttrs(Outing o, Object... more) {
		List<Object> a = new ArrayList<Object>(Arrays.asList("aid", o.id, "atitle", o.f.optString("activity_title")));
		a.addAll(Arrays.asList(more));
		return a.toArray();
	}

	private Object[] groupAttrs(Group g, Object... more) {
		List<Object> a = new ArrayList<Object>(Arrays.asList("gid", g.id, "gname", g.name));
		a.addAll(Arrays.asList(more));
		return outingAttrs(outings.get(g.aid), a.toArray());
	}

	private Object[] taskAttrs(Task t, Object... more) {
		List<Object> a = new ArrayList<Object>(Arrays.asList("taskType", t.type, "taskId", t.id, "taskSubject", t.f.optString("subject")));
		a.addAll(Arrays.asList(more));
		return outingAttrs(outings.get(t.aid), a.toArray());
	}

	/** Copies each present parameter named in keys into o as a string. */
	private static void copy(Call c, JSONObject o, String... keys) {
		for (String k : keys)
			if (c.s(k) != null)
				put(o, k, c.s(k));
	}

	private static List<String> pics(String joined) {
		List<String> l = new ArrayList<String>();
		if (joined != null)
			for (String u : joined.split(","))
				if (u.trim().length() > 0)
					l.add(u.trim());
		return l;
	}

	// ------------------------------------------------------------------ accounts

	private void login(Call c) throws Exception {
		User u = byPhone(c.need("phone"));
		if (u == null || !u.pwd.equals(c.s("password")))
			throw new Fail(200, "wrong phone or password");
		newToken(u);
		c.put("uid", u.uid).put("push_id", "u" + u.uid).put("push_pwd", u.chatPwd).put("req_ver", latestName);
		tokenReply(c, u);
	}

	private void register(Call c) throws Exception {
		String phone = c.need("phone");
		if (byPhone(phone) != null)
			throw new Fail(1002, "phone already registered");
		if (c.s("password") == null || c.s("password").length() == 0 || !c.need("code").equals(sms.get(phone)))
			throw new Fail(101, "wrong code");
		sms.remove(phone);
		c.put("uid", newUser(phone, c.s("password")).uid);
	}

	private void registerCode(Call c) throws Exception {
		sms.remove(c.need("phone"));
		c.put("code", smsCode(c.s("phone"))).put("latest_android_downlink", latestUrl);
	}

	private void extendToken(Call c) throws Exception {
		newToken(c.me);
		tokenReply(c, c.me);
	}

	private void logout(Call c) {
		c.me.tokenExp = 0;
	}

	private void isRegistered(Call c) throws Exception {
		c.put("registered", byPhone(c.need("phone")) != null);
	}

	private void changePwd(Call c) throws Exception {
		if (!c.me.pwd.equals(c.s("oldpwd")) || c.need("newpwd").length() == 0)
			throw new Fail(101, "wrong password");
		c.me.pwd = c.s("newpwd");
	}

	private void resetPwdCode(Call c) throws Exception {
		if (byPhone(c.need("account")) == null)
			throw new Fail(401, "unknown account");
		sms.remove(c.s("account"));
		smsCode(c.s("account"));
	}

	private void resetPwd(Call c) throws Exception {
		User u = byPhone(c.need("account"));
		if (u == null)
			throw new Fail(401, "unknown account");
		if (!c.need("code").equals(sms.get(u.phone)) || c.need("newpwd").length() == 0)
			throw new Fail(205, "wrong code");
		sms.remove(u.phone);
		u.pwd = c.s("newpwd");
	}

	private void getProfile(Call c) throws Exception {
		if (current(c, c.me.ts))
			return;
		c.out = profile(c.me);
		c.put("db_sync", false).put("ts", c.me.ts);
	}

	private void updateProfile(Call c) throws Exception {
		User u = c.me;
		copy(c, u.prof, "display_name", "location", "description", "email", "gender");
		for (String k : new String[] { "province", "city" })
			if (c.s(k) != null)
				u.prof.put(k, c.i(k));
		List<String> img = pics(c.s("img_url"));
		if (!img.isEmpty())
			u.prof.put("img_hd_url", img.get(img.size() - 1));
		u.ts = tick();
		bump(FRIEND_PROFILE, u.ts, u.friends);
		c.put("timestamp", new JSONArray().put(ts("fp_ts", u.uid, u.ts)));
	}

	private void checkVersion(Call c) throws Exception {
		c.put("new_version", latestCode > c.l("vcode", 0)).put("prompt", latestPrompt).put("version_name", latestName)
				.put("download_url", latestUrl).put("description", latestDesc);
	}

	private void userShow(Call c) throws Exception {
		User u = null;
		if (c.s("search_uid") != null)
			u = users.get(c.i("search_uid"));
		else
			for (User x : users.values())
				if (x.phone.equals(c.s("phone")) || x.prof.optString("login_name").equals(c.s("login_name")))
					u = x;
		if (u == null)
			throw new Fail(1001, "no such user");
		c.out = profile(u);
		c.put("registered", true);
	}

	private void userShowBatch(Call c) throws Exception {
		boolean byUid = "uid".equals(c.s("type"));
		JSONArray list = new JSONArray();
		for (String id : (byUid ? c.need("uids") : c.need("phones")).split(",")) {
			User u = byUid ? users.get((int) Long.parseLong(id.trim())) : byPhone(id.trim());
			JSONObject o = new JSONObject().put("ret", u == null ? 1001 : 0).put("uid", u == null ? 0 : u.uid);
			if (u != null)
				for (String k : new String[] { "display_name", "img_hd_url", "phone", "c_a_list" })
					o.put(k, profile(u).get(k));
			list.put(o);
		}
		c.put("users", list);
	}

	private void feedback(Call c) throws Exception {
		JSONObject o = new JSONObject().put("uid", c.me.uid);
		copy(c, o, "title", "content", "phone");
		feedback.add(o);
	}

	private void fileUpload(Call c) throws Exception {
		JSONObject o = new JSONObject().put("uid", c.me.uid);
		copy(c, o, "file_name", "mime_type", "file_type");
		o.put("content", new String(Base64.getDecoder().decode(c.need("content")), "UTF-8"));
		uploads.add(o);
		c.put("file_url", "http://" + domain() + "/files/" + uploads.size() + "_" + c.s("file_name"));
	}

	// ------------------------------------------------------------------ sync

	private void globalTs(Call c) throws Exception {
		long[] g = c.me.gts;
		c.put("my_profile_ts", c.me.ts).put("all_friendship_ts", g[FRIENDSHIP]).put("all_activity_ts", g[OUTING])
				.put("all_group_ts", g[GROUP]).put("all_task_ts", g[TASK]).put("all_profile_ts", g[FRIEND_PROFILE]);
	}

	/** Compares the client's timestamps with the server's: add, update and del entries per kind. */
	private void reportTs(Call c) throws Exception {
		JSONArray items = new JSONArray(c.need("items"));
		Map<String, Map<Integer, Long>> client = new HashMap<String, Map<Integer, Long>>();
		for (int n = 0; n < items.length(); n++) {
			JSONObject it = items.getJSONObject(n);
			if (!client.containsKey(it.getString("ts_type")))
				client.put(it.getString("ts_type"), new HashMap<Integer, Long>());
			if (it.getInt("type_id") != 0)
				client.get(it.getString("ts_type")).put(it.getInt("type_id"), it.getLong("ts"));
		}
		// kind -> id -> {ts, outing id, sub type}
		Map<String, Map<Integer, Object[]>> server = new HashMap<String, Map<Integer, Object[]>>();
		for (String k : new String[] { "a_ts", "fp_ts", "g_ts", "t_ts" })
			server.put(k, new HashMap<Integer, Object[]>());
		for (Outing o : outings.values())
			if (audience(o).contains(c.me.uid))
				server.get("a_ts").put(o.id, new Object[] { o.ts, o.id, "" });
		for (int f : c.me.friends)
			server.get("fp_ts").put(f, new Object[] { users.get(f).ts, 0, "" });
		for (Group g : groups.values())
			if (g.members.contains(c.me.uid))
				server.get("g_ts").put(g.id, new Object[] { g.ts, g.aid, "" });
		for (Task t : tasks.values())
			if (audience(t).contains(c.me.uid))
				server.get("t_ts").put(t.id, new Object[] { t.ts, t.aid, t.type });
		JSONArray out = new JSONArray();
		for (Map.Entry<String, Map<Integer, Long>> kind : client.entrySet()) {
			Map<Integer, Object[]> have = server.get(kind.getKey());
			if (have == null)
				continue;
			for (Map.Entry<Integer, Object[]> e : have.entrySet()) {
				Long known = kind.getValue().get(e.getKey());
				if (known == null || known.longValue() != (Long) e.getValue()[0])
					out.put(new JSONObject().put("a_id", e.getValue()[1]).put("type_id", e.getKey())
							.put("state", known == null ? "add" : "update").put("ts", e.getValue()[0])
							.put("sub_t", e.getValue()[2]).put("ts_type", kind.getKey()));
			}
			for (int id : kind.getValue().keySet())
				if (!have.containsKey(id)) {
					Object[] where = tasks.containsKey(id) ? new Object[] { tasks.get(id).aid, tasks.get(id).type }
							: groups.containsKey(id) ? new Object[] { groups.get(id).aid, "" }
							: gone.containsKey(id) ? gone.get(id) : new Object[] { 0, "" };
					out.put(new JSONObject().put("a_id", where[0]).put("type_id", id).put("state", "del").put("ts", clock)
							.put("sub_t", where[1]).put("ts_type", kind.getKey()));
				}
		}
		c.put("items", out);
	}

	// ------------------------------------------------------------------ friends

	private void friendAdd(Call c) throws Exception {
		User u = users.get(c.i("invited_uid"));
		if (u == null || u == c.me)
			throw new Fail(401, "no such user");
		if (c.me.friends.contains(u.uid))
			throw new Fail(402, "already friend");
		u.requests.add(c.me.uid);
		c.notice(1, Collections.singleton(u.uid));
	}

	private void friendReply(Call c) throws Exception {
		User u = users.get(c.i("inviting_uid"));
		if (u == null || !c.me.requests.remove(u.uid))
			throw new Fail(1002, "no friend request");
		boolean accept = "0".equals(c.s("status"));
		if (accept) {
			c.me.friends.add(u.uid);
			u.friends.add(c.me.uid);
			u.requests.remove(c.me.uid);
			bump(FRIENDSHIP, tick(), Arrays.asList(u.uid, c.me.uid));
		}
		c.notice(2, Collections.singleton(u.uid), "resp", accept ? 0 : 1);
	}

	private void friendDelete(Call c) throws Exception {
		User u = users.get(c.i("friend_id"));
		if (u == null)
			throw new Fail(401, "no such user");
		c.me.friends.remove(u.uid);
		u.friends.remove(c.me.uid);
		bump(FRIENDSHIP, tick(), Arrays.asList(u.uid, c.me.uid));
	}

	private void friendDetail(Call c) throws Exception {
		User u = users.get(c.i("friend_id"));
		if (u == null || (!c.me.friends.contains(u.uid) && u != c.me))
			throw new Fail(401, "not a friend");
		if (current(c, u.ts))
			return;
		c.out = profile(u);
		c.put("db_sync", false).put("ts", u.ts);
	}

	private void friendList(Call c) throws Exception {
		JSONArray list = new JSONArray();
		for (int f : c.me.friends)
			list.put(profile(users.get(f)));
		c.put("quantity", list.length()).put("friends_list", list);
	}

	private void isFriend(Call c) throws Exception {
		User u = users.get(c.i("user"));
		c.put("is_registered", u != null).put("is_friend", u != null && c.me.friends.contains(u.uid));
	}

	// ------------------------------------------------------------------ outings

	private void activityCreate(Call c) throws Exception {
		Outing o = new Outing();
		o.id = ++nextId;
		o.owner = c.me.uid;
		copy(c, o.f, "activity_title", "activity_start_date", "activity_end_date", "activity_place", "activity_detail",
				"activity_plan");
		o.f.put("activity_create_date", now()).put("activity_status", "open");
		o.pics = pics(c.s("activity_picture_url"));
		o.members.add(c.me.uid);
		o.counts.put(c.me.uid, new int[4]);
		outings.put(o.id, o);
		for (int a : c.ids("activity_adm"))
			if (a != o.owner && users.containsKey(a))
				o.admins.add(a);
		Group g = newGroup(o, c.s("default_group_name") == null ? "" : c.s("default_group_name"), "", o.members);
		o.defGroup = g.id;
		Set<Integer> invited = invite(o, c.ids("invitees"), c.me.uid);
		long ots = touch(o);
		touch(g, o.members);
		c.notice(16, invited, outingAttrs(o));
		c.put("activity_id", o.id).put("def_group_id", g.id).put("def_group_name", g.name)
				.put("activity_create_date", o.f.getString("activity_create_date")).put("im_group_name", g.im)
				.put("timestamp", new JSONArray().put(ts("a_ts", o.id, ots)).put(ts("g_ts", g.id, g.ts)));
	}

	private Set<Integer> invite(Outing o, Collection<Integer> uids, int inviter) {
		Set<Integer> invited = new LinkedHashSet<Integer>();
		for (int u : uids)
			if (users.containsKey(u) && !o.members.contains(u) && !o.invitees.containsKey(u)) {
				o.invitees.put(u, inviter);
				invited.add(u);
			}
		return invited;
	}

	/** Shared by ActivityUpdate and ActivityChangeState: applies the parameters present. */
	private void activityUpdate(Call c) throws Exception {
		Outing o = member(c, "activity_id");
		copy(c, o.f, "activity_title", "activity_start_date", "activity_end_date", "activity_place", "activity_detail",
				"activity_plan");
		String status = c.s("activity_status");
		if (status != null && status.length() > 0) {
			if (!STATUS.contains(status))
				throw new Fail(101, "bad status " + status);
			o.f.put("activity_status", status);
		}
		if (c.s("activity_picture_url") != null)
			o.pics = pics(c.s("activity_picture_url"));
		if (c.s("activity_adm") != null) {
			o.admins.clear();
			for (int a : c.ids("activity_adm"))
				if (a != o.owner && o.members.contains(a))
					o.admins.add(a);
		}
		List<Integer> heads = c.ids("attendee_sum"), cars = c.ids("vehicle_sum");
		for (int n = 0; n < 3 && n < heads.size(); n++)
			o.sums[n] = heads.get(n);
		if (!cars.isEmpty())
			o.sums[3] = cars.get(0);
		c.put("timestamp", new JSONArray().put(ts("a_ts", o.id, touch(o))));
		c.notice(12, o.members, outingAttrs(o));
	}

	private void activityDetail(Call c) throws Exception {
		Outing o = outing(c, "activity_id");
		if (current(c, o.ts))
			return;
		c.out = new JSONObject(o.f.toString());
		JSONArray groupList = new JSONArray();
		for (Group g : groups.values()) // the outing's own group is shown to all it is shown to
			if (g.aid == o.id && (g.members.contains(c.me.uid) || g.id == o.defGroup))
				groupList.put(new JSONObject().put("group_id", g.id).put("group_name", g.name)
						.put("group_picture_url", g.pics.isEmpty() ? "" : g.pics.get(0)).put("rtv_ongoing", !g.voice.isEmpty())
						.put("im_group_name", g.im));
		c.put("db_sync", false).put("ts", o.ts).put("activity_id", o.id).put("activity_picture_url", arr(o.pics))
				.put("confirmed_member_uid_list", arr(o.members)).put("unconfirmed_member_uid_list", arr(o.invitees.keySet()))
				.put("activity_owner", o.owner).put("owner_name", name(users.get(o.owner))).put("group_list", groupList)
				.put("def_group_id", o.defGroup).put("attendee_sum", new JSONArray().put(o.sums[0]).put(o.sums[1]).put(o.sums[2]))
				.put("vehicle_sum", new JSONArray().put(o.sums[3]).put(0).put(0)).put("admin_list", arr(o.admins));
	}

	private void activityList(Call c) throws Exception {
		JSONArray list = new JSONArray();
		for (Outing o : outings.values())
			if (audience(o).contains(c.me.uid)) {
				JSONObject e = new JSONObject().put("activity_id", o.id).put("activity_owner", o.owner)
						.put("activity_picture_url", arr(o.pics).toString());
				for (String k : new String[] { "activity_title", "activity_create_date", "activity_start_date",
						"activity_end_date", "activity_place", "activity_status", "activity_detail" })
					e.put(k, o.f.optString(k));
				list.put(e);
			}
		c.put("activity_lists", list);
	}

	private void activityDelete(Call c) throws Exception {
		Outing o = outing(c, "activity_id");
		if (o.owner != c.me.uid)
			throw new Fail(303, "not the owner");
		Set<Integer> all = audience(o);
		for (Group g : new ArrayList<Group>(groups.values()))
			if (g.aid == o.id)
				removeGroup(g);
		for (Task t : new ArrayList<Task>(tasks.values()))
			if (t.aid == o.id) {
				tasks.remove(t.id);
				gone.put(t.id, new Object[] { t.aid, t.type });
				bump(TASK, tick(), audience(t));
			}
		outings.remove(o.id);
		long ts = tick();
		bump(OUTING, ts, all);
		c.notice(10, all, outingAttrs(o));
		c.put("timestamp", new JSONArray().put(ts("a_ts", o.id, ts)));
	}

	private void activityExit(Call c) throws Exception {
		Outing o = member(c, "activity_id");
		int me = c.me.uid;
		if (o.owner == me)
			throw new Fail(303, "the owner cannot quit");
		for (Task t : tasks.values())
			if (t.aid == o.id) {
				boolean busy = t.asg.containsKey(me) && "open".equals(t.status);
				for (Bill b : t.bills.values())
					busy |= b.biller == me || b.payer == me || b.shares.containsKey(me);
				if (busy)
					throw new Fail(712, "has tasks or bills");
			}
		o.members.remove(me);
		o.admins.remove(me);
		int[] mine = o.counts.remove(me);
		for (int n = 0; mine != null && n < 4; n++)
			o.sums[n] -= mine[n];
		for (Group g : groups.values())
			if (g.aid == o.id && g.members.remove(me)) {
				EMRelay.removeGroupMember(g.im, "u" + me);
				touch(g, Collections.singleton(me));
			}
		c.put("timestamp", new JSONArray().put(ts("a_ts", o.id, touch(o, me))));
		c.notice(40, o.members, outingAttrs(o));
	}

	private void activityInvite(Call c) throws Exception {
		Outing o = member(c, "activity_id");
		List<Integer> uids = c.ids("invitees");
		if (c.s("invitee_phones") != null)
			for (String phone : c.s("invitee_phones").split(",")) {
				User u = byPhone(phone.trim());
				if (u != null)
					uids.add(u.uid);
				else if (phone.trim().length() > 0)
					smsCode(phone.trim());
			}
		Set<Integer> invited = invite(o, uids, c.me.uid);
		c.put("timestamp", new JSONArray().put(ts("a_ts", o.id, touch(o))));
		c.notice(16, invited, outingAttrs(o));
	}

	private void activityReply(Call c) throws Exception {
		Outing o = outing(c, "activity_id");
		int me = c.me.uid;
		Integer inviter = o.invitees.remove(me);
		if (inviter == null && !o.members.contains(me))
			throw new Fail(303, "not invited");
		List<Integer> target = c.ids("target_ids");
		Set<Integer> to = new LinkedHashSet<Integer>(target.isEmpty() || target.get(0) == 0 ? Collections.<Integer>emptyList() : target);
		if (inviter != null)
			to.add(inviter);
		boolean join = c.i("decision") == 0;
		if (join) {
			int[] old = o.counts.get(me), mine = new int[4];
			List<Integer> heads = c.ids("attendee_sum"), cars = c.ids("vehicle_sum");
			for (int n = 0; n < 3 && n < heads.size(); n++)
				mine[n] = heads.get(n);
			mine[3] = cars.isEmpty() ? 0 : cars.get(0);
			for (int n = 0; n < 4; n++)
				o.sums[n] += mine[n] - (old == null ? 0 : old[n]);
			o.counts.put(me, mine);
			if (o.members.add(me)) {
				Group g = groups.get(o.defGroup);
				if (g != null && g.members.add(me)) {
					EMRelay.addGroupMembers(g.im, Collections.singleton("u" + me));
					touch(g, Collections.<Integer>emptySet());
				}
				Set<Integer> others = new LinkedHashSet<Integer>(o.members);
				others.removeAll(to);
				c.notice(39, others, outingAttrs(o));
			}
		}
		c.put("timestamp", new JSONArray().put(ts("a_ts", o.id, touch(o, me))));
		c.notice(17, to, outingAttrs(o, "resp", join ? 0 : 1));
	}

	private void roleAssign(Call c) throws Exception {
		Outing o = manager(c, "activity_id");
		List<Integer> failed = new ArrayList<Integer>();
		for (int a : c.ids("add_adm_uid"))
			if (o.members.contains(a) && a != o.owner)
				o.admins.add(a);
			else
				failed.add(a);
		o.admins.removeAll(c.ids("rm_adm_uid"));
		String f = failed.toString();
		c.put("failure_uid", f.substring(1, f.length() - 1).replace(" ", ""));
		c.put("timestamp", new JSONArray().put(ts("a_ts", o.id, touch(o))));
		c.notice(41, o.members, outingAttrs(o));
	}

	private void roleQuery(Call c) throws Exception {
		Outing o = outing(c, "activity_id");
		if (current(c, o.ts))
			return;
		int role = o.owner == c.me.uid ? 3 : o.admins.contains(c.me.uid) ? 1 : 2;
		c.put("role", role).put("db_sync", false).put("ts", o.ts);
	}

	// ------------------------------------------------------------------ groups

	private Group newGroup(Outing o, String name, String desc, Collection<Integer> members) {
		Group g = new Group();
		g.id = ++nextId;
		g.aid = o.id;
		g.owner = o.owner;
		g.name = name;
		g.desc = desc;
		g.created = now();
		g.im = String.valueOf(100000 + g.id);
		g.members.addAll(members);
		groups.put(g.id, g);
		List<String> names = new ArrayList<String>();
		for (int m : g.members)
			names.add("u" + m);
		EMRelay.createGroup(g.im, name, desc, "u" + g.owner, names);
		return g;
	}

	private void removeGroup(Group g) {
		groups.remove(g.id);
		gone.put(g.id, new Object[] { g.aid, "" });
		EMRelay.destroyGroup(g.im);
		bump(GROUP, tick(), g.members);
	}

	private void groupCreate(Call c) throws Exception {
		Outing o = member(c, "activity_id");
		List<Integer> invited = new ArrayList<Integer>();
		for (int u : c.ids("invited_uid"))
			if (o.members.contains(u) && u != c.me.uid)
				invited.add(u);
		Set<Integer> members = new LinkedHashSet<Integer>(Collections.singleton(c.me.uid));
		members.addAll(invited);
		Group g = newGroup(o, c.s("group_name") == null ? "" : c.s("group_name"), c.s("group_desc") == null ? "" : c.s("group_desc"), members);
		g.owner = c.me.uid;
		g.pics = pics(c.s("group_picture_url"));
		c.put("group_id", g.id).put("im_group_id", 100000 + g.id).put("im_group_name", g.im)
				.put("timestamp", new JSONArray().put(ts("g_ts", g.id, touch(g, members))));
		for (int u : invited)
			c.notice(6, g.members, groupAttrs(g, "uid", u, "uname", name(users.get(u))));
	}

	private void groupAdd(Call c) throws Exception {
		Group g = group(c);
		Outing o = outings.get(g.aid);
		List<Integer> added = new ArrayList<Integer>();
		List<String> names = new ArrayList<String>();
		for (int u : c.ids("member_uids"))
			if (o.members.contains(u) && g.members.add(u)) {
				added.add(u);
				names.add("u" + u);
			}
		EMRelay.addGroupMembers(g.im, names);
		c.put("timestamp", new JSONArray().put(ts("g_ts", g.id, touch(g, added))));
		for (int u : added)
			c.notice(6, g.members, groupAttrs(g, "uid", u, "uname", name(users.get(u))));
	}

	private void groupDelUser(Call c) throws Exception {
		Group g = group(c);
		Outing o = outings.get(g.aid);
		if (g.owner != c.me.uid && o.owner != c.me.uid && !o.admins.contains(c.me.uid))
			throw new Fail(303, "not the group owner");
		List<Integer> removed = new ArrayList<Integer>();
		for (int u : c.ids("removed_uid"))
			if (u != g.owner && g.members.remove(u)) {
				removed.add(u);
				g.voice.remove(u);
				EMRelay.removeGroupMember(g.im, "u" + u);
			}
		c.put("timestamp", new JSONArray().put(ts("g_ts", g.id, touch(g, removed))));
		for (int u : removed) {
			Set<Integer> to = new LinkedHashSet<Integer>(g.members);
			to.add(u);
			c.notice(8, to, groupAttrs(g, "uid", u, "uname", name(users.get(u))));
		}
	}

	private void groupDelete(Call c) throws Exception {
		Group g = group(c);
		Outing o = outings.get(g.aid);
		if ((g.owner != c.me.uid && o.owner != c.me.uid) || g.id == o.defGroup)
			throw new Fail(303, "cannot delete this group");
		removeGroup(g);
		c.put("timestamp", new JSONArray().put(ts("g_ts", g.id, clock)));
		c.notice(3, g.members, groupAttrs(g));
	}

	private void groupExit(Call c) throws Exception {
		Group g = group(c);
		if (g.id == outings.get(g.aid).defGroup || !g.members.remove(c.me.uid))
			throw new Fail(303, "cannot leave this group");
		g.voice.remove(c.me.uid);
		EMRelay.removeGroupMember(g.im, "u" + c.me.uid);
		c.put("timestamp", new JSONArray().put(ts("g_ts", g.id, touch(g, Collections.singleton(c.me.uid)))));
		c.notice(9, g.members, groupAttrs(g, "resp", 0));
	}

	private void groupDetail(Call c) throws Exception {
		Group g = group(c);
		if (current(c, g.ts))
			return;
		c.put("db_sync", false).put("ts", g.ts).put("group_id", g.id).put("group_name", g.name).put("group_desc", g.desc)
				.put("group_owner_id", g.owner).put("owner_name", name(users.get(g.owner))).put("created_date", g.created)
				.put("im_group_name", g.im).put("rtv_ongoing", !g.voice.isEmpty()).put("group_photo_url", arr(g.pics))
				.put("member_list", arr(g.members));
	}

	private void groupUpdate(Call c) throws Exception {
		Group g = group(c);
		if (c.s("group_name") != null)
			g.name = c.s("group_name");
		if (c.s("group_description") != null)
			g.desc = c.s("group_description");
		if (c.s("group_picture_url") != null)
			g.pics = pics(c.s("group_picture_url"));
		c.put("timestamp", new JSONArray().put(ts("g_ts", g.id, touch(g, Collections.<Integer>emptySet()))));
		c.notice(5, g.members, groupAttrs(g));
	}

	private void groupList(Call c) throws Exception {
		Outing o = member(c, "activity_id");
		JSONArray list = new JSONArray();
		for (Group g : groups.values())
			if (g.aid == o.id && g.members.contains(c.me.uid))
				list.put(new JSONObject().put("group_id", g.id).put("im_group_name", g.im).put("group_name", g.name)
						.put("rtv_ongoing", !g.voice.isEmpty()).put("group_photo_url", arr(g.pics).toString()));
		c.put("group_list", list);
	}

	// ------------------------------------------------------------------ real-time voice

	private void rtvLogon(Call c) throws Exception {
		if (c.s("group_id") != null) {
			Group g = group(c);
			if (!g.members.contains(c.me.uid))
				throw new Fail(303, "not in group");
			if (g.voice.add(c.me.uid))
				touch(g, Collections.<Integer>emptySet());
		}
		c.put("t1_ip", voiceHost).put("t1_port", voicePort);
	}

	private void rtvLogoff(Call c) throws Exception {
		for (Group g : groups.values())
			if ((c.s("group_id") == null || g.id == c.i("group_id")) && g.voice.remove(c.me.uid))
				touch(g, Collections.<Integer>emptySet());
	}

	private void rtvInvite(Call c) throws Exception {
		Group g = group(c);
		String msg = c.s("msg");
		c.notice("true".equals(c.s("conference")) ? 19 : 43, g.members, groupAttrs(g, "msg", msg == null ? "o" : msg));
	}

	// ------------------------------------------------------------------ tasks

	private Task newTask(Call c, String type, String idsKey, String subjectKey, String descKey) throws Exception {
		Outing o = member(c, "activity_id");
		Task t = new Task();
		t.id = ++nextId;
		t.aid = o.id;
		t.assigner = c.me.uid;
		t.type = type;
		t.f.put("subject", c.s(subjectKey) == null ? "" : c.s(subjectKey));
		t.f.put("description", c.s(descKey) == null ? "" : c.s(descKey));
		copy(c, t.f, "start_date", "due_date", "reminder", "priority", "location");
		t.f.put("create_date", now());
		for (int u : c.ids(idsKey))
			if (o.members.contains(u))
				t.asg.put(u, new JSONObject().put("status", "new"));
		tasks.put(t.id, t);
		return t;
	}

	/** Finishes a create: timestamps, the id under idKey and notice 21 to the assignees. */
	private void created(Call c, Task t, String idKey) throws Exception {
		c.put(idKey, t.id).put("timestamp", new JSONArray().put(ts("t_ts", t.id, touch(t, Collections.<Integer>emptySet()))));
		c.notice(21, t.asg.keySet(), taskAttrs(t));
	}

	private Task assigned(Call c, String key) throws Fail {
		Task t = task(c, key);
		Outing o = outings.get(t.aid);
		if (t.assigner != c.me.uid && o.owner != c.me.uid && !o.admins.contains(c.me.uid))
			throw new Fail(303, "not the assigner");
		return t;
	}

	private JSONObject mine(Call c, Task t) throws Fail {
		JSONObject a = t.asg.get(c.me.uid);
		if (a == null)
			throw new Fail(303, "not an assignee");
		return a;
	}

	private JSONObject header(Task t, String idKey, String subjectKey, String descKey) throws JSONException {
		JSONObject o = new JSONObject().put(idKey, t.id).put("activity_id", t.aid).put("assigner_id", t.assigner)
				.put(subjectKey, t.f.getString("subject")).put(descKey, t.f.getString("description"));
		for (String k : new String[] { "create_date", "start_date", "due_date", "reminder", "priority", "location" })
			if (t.f.has(k))
				o.put(k, t.f.getString(k));
		return o;
	}

	/** True (after answering db_sync) when the client's ts is the task's. */
	private boolean current(Call c, long ts) throws JSONException {
		if (c.l("ts", -1) != ts)
			return false;
		c.put("db_sync", true).put("ts", ts);
		return true;
	}

	private JSONArray assignees(Task t) throws JSONException {
		JSONArray a = new JSONArray();
		for (Map.Entry<Integer, JSONObject> e : t.asg.entrySet())
			a.put(new JSONObject().put("uid", e.getKey()).put("status", e.getValue().getString("status"))
					.put("comments", e.getValue().optString("comments")));
		return a;
	}

	private void taskInfo(Call c) throws Exception {
		Task t = task(c, "task_id");
		if (current(c, t.ts))
			return;
		c.out = header(t, "task_id", "subject", "description");
		c.put("task_type", t.type).put("status", t.status).put("assignees", assignees(t)).put("db_sync", false).put("ts", t.ts);
	}

	private void taskUpdate(Call c) throws Exception {
		Task t = assigned(c, "task_id");
		if (c.s("status") != null)
			t.status = "closed".equals(c.s("status")) ? "closed" : "open";
		c.put("timestamp", new JSONArray().put(ts("t_ts", t.id, touch(t, Collections.<Integer>emptySet()))));
		c.notice(23, t.asg.keySet(), taskAttrs(t));
	}

	private void taskDelete(Call c, String key) throws Exception {
		Task t = assigned(c, key);
		tasks.remove(t.id);
		gone.put(t.id, new Object[] { t.aid, t.type });
		long ts = tick();
		bump(TASK, ts, audience(t));
		c.put("timestamp", new JSONArray().put(ts("t_ts", t.id, ts)));
		c.notice(29, t.asg.keySet(), taskAttrs(t));
	}

	private void taskAssignees(Call c) throws Exception {
		Task t = assigned(c, "task_id");
		Outing o = outings.get(t.aid);
		List<Integer> added = new ArrayList<Integer>(), removed = new ArrayList<Integer>();
		for (int u : c.ids("add_ids"))
			if (o.members.contains(u) && !t.asg.containsKey(u)) {
				t.asg.put(u, new JSONObject().put("status", "new"));
				added.add(u);
			}
		for (int u : c.ids("rm_ids"))
			if (t.asg.remove(u) != null)
				removed.add(u);
		c.put("timestamp", new JSONArray().put(ts("t_ts", t.id, touch(t, removed))));
		c.notice(34, added, taskAttrs(t));
	}

	private void taskState(Call c) throws Exception {
		Task t = task(c, "task_id");
		String status = c.need("status");
		if (!Arrays.asList("new", "assigned", "ongoing", "finished").contains(status))
			throw new Fail(101, "bad status " + status);
		mine(c, t).put("status", status);
		if (c.s("comments") != null)
			mine(c, t).put("comments", c.s("comments"));
		c.put("timestamp", new JSONArray().put(ts("t_ts", t.id, touch(t, Collections.<Integer>emptySet()))));
		c.notice(22, Collections.singleton(t.assigner), taskAttrs(t, "resp", 0));
	}

	// check-in

	private void checkinChecked(Call c) throws Exception {
		Task t = task(c, "checkin_id");
		String time = now();
		mine(c, t).put("status", "finished").put("checked", true).put("checkin_time", time);
		if (c.s("location") != null)
			mine(c, t).put("location", c.s("location"));
		c.put("checkin_time", time).put("timestamp", new JSONArray().put(ts("t_ts", t.id, touch(t, Collections.<Integer>emptySet()))));
		c.notice(25, Collections.singleton(t.assigner), taskAttrs(t));
	}

	private void checkinStatus(Call c, boolean full) throws Exception {
		Task t = task(c, "checkin_id");
		if (current(c, t.ts))
			return;
		JSONArray status = new JSONArray();
		for (Map.Entry<Integer, JSONObject> e : t.asg.entrySet()) {
			JSONObject s = new JSONObject().put("uid", e.getKey()).put("checked", e.getValue().optBoolean("checked"))
					.put("location", e.getValue().optString("location"));
			if (e.getValue().has("checkin_time"))
				s.put("checkin_time", e.getValue().getString("checkin_time"));
			status.put(s);
		}
		if (full)
			c.out = header(t, "checkin_id", "subject", "description");
		c.put("status", status).put("db_sync", false).put("ts", t.ts);
	}

	private void checkinReport(Call c) throws Exception {
		Task t = task(c, "checkin_id");
		if (current(c, t.ts))
			return;
		int done = 0;
		for (JSONObject a : t.asg.values())
			done += a.optBoolean("checked") ? 1 : 0;
		c.out = header(t, "checkin_id", "subject", "description");
		c.put("req_no", t.asg.size()).put("checkin_no", done).put("db_sync", false).put("ts", t.ts);
	}

	// vote

	private Item newItem(Task t, String name) {
		Item it = new Item();
		it.id = ++nextId;
		it.name = name;
		t.items.put(it.id, it);
		return it;
	}

	private void voteInit(Call c) throws Exception {
		Task t = newTask(c, "vote", "ids", "vote_name", "vote_desc");
		JSONArray choices = new JSONArray();
		for (String name : c.all("vote_choice"))
			choices.put(new JSONObject().put("name", name).put("choice_id", newItem(t, name).id));
		c.put("vote_choices", choices);
		created(c, t, "vote_id");
	}

	private int voters(Task t) {
		Set<Integer> voted = new HashSet<Integer>();
		for (Item it : t.items.values())
			voted.addAll(it.who.keySet());
		return voted.size();
	}

	private void voteDetail(Call c) throws Exception {
		Task t = task(c, "vote_id");
		if (current(c, t.ts))
			return;
		JSONArray choices = new JSONArray(), comments = new JSONArray();
		for (Item it : t.items.values()) {
			JSONArray replyer = new JSONArray();
			for (int u : it.who.keySet())
				replyer.put(new JSONObject().put("uid", u));
			choices.put(new JSONObject().put("choice_name", it.name).put("choice_id", it.id).put("replyer", replyer));
		}
		for (Map.Entry<Integer, JSONObject> e : t.asg.entrySet())
			if (e.getValue().optString("comments").length() > 0)
				comments.put(new JSONObject().put("uid", e.getKey()).put("commnts", e.getValue().getString("comments")));
		c.out = header(t, "vote_id", "vote_name", "vote_desc");
		c.put("total_people", t.asg.size()).put("voted_amount", voters(t)).put("status", t.status)
				.put("choice_list", choices).put("comments", comments).put("db_sync", false).put("ts", t.ts);
	}

	private void voteReply(Call c) throws Exception {
		Task t = task(c, "vote_id");
		JSONObject a = mine(c, t);
		for (Item it : t.items.values())
			it.who.remove(c.me.uid);
		for (int id : parseIds(c.all("vote_choice_id").toString()))
			if (t.items.containsKey(id))
				t.items.get(id).who.put(c.me.uid, true);
		a.put("status", "finished").put("comments", c.s("vote_comments") == null ? "" : c.s("vote_comments"));
		JSONArray result = new JSONArray();
		for (Item it : t.items.values())
			result.put(new JSONObject().put("choice_id", it.id).put("vote_amount", it.who.size()).put("choice_name", it.name));
		c.put("activity_id", t.aid).put("vote_id", t.id).put("total_people", t.asg.size()).put("voted_amount", voters(t))
				.put("vote_result", result)
				.put("timestamp", new JSONArray().put(ts("t_ts", t.id, touch(t, Collections.<Integer>emptySet()))));
		c.notice(25, Collections.singleton(t.assigner), taskAttrs(t));
	}

	private void voteSummary(Call c) throws Exception {
		Outing o = member(c, "activity_id");
		JSONArray votes = new JSONArray();
		for (Task t : tasks.values())
			if (t.aid == o.id && "vote".equals(t.type)) {
				JSONArray choices = new JSONArray();
				for (Item it : t.items.values())
					choices.put(new JSONObject().put("choice_name", it.name).put("vote_amount", it.who.size()));
				votes.put(new JSONObject().put("vote_id", t.id).put("vote_name", t.f.getString("subject"))
						.put("vote_desc", t.f.getString("description")).put("total_amount", t.asg.size())
						.put("voted_amount", voters(t)).put("choice_list", choices));
			}
		c.put("activity_id", o.id).put("votes", votes);
	}

	// checklist

	/** Sets the item's owners to uids, keeping the checked state of those who stay; owners become assignees. */
	private void owners(Task t, Item it, List<Integer> uids) throws JSONException {
		Map<Integer, Boolean> old = new HashMap<Integer, Boolean>(it.who);
		it.who.clear();
		for (int u : uids)
			if (outings.get(t.aid).members.contains(u)) {
				it.who.put(u, Boolean.TRUE.equals(old.get(u)));
				if (!t.asg.containsKey(u))
					t.asg.put(u, new JSONObject().put("status", "new"));
			}
	}

	private JSONArray itemIds(Task t) throws JSONException {
		JSONArray a = new JSONArray();
		for (Item it : t.items.values())
			a.put(new JSONObject().put("item_id", it.id).put("item_name", it.name));
		return a;
	}

	private void newItems(Task t, String json) throws Exception {
		if (json == null)
			return;
		JSONArray a = new JSONArray(json);
		for (int n = 0; n < a.length(); n++)
			owners(t, newItem(t, a.getJSONObject(n).getString("item_name")), parseIds(String.valueOf(a.getJSONObject(n).opt("ids"))));
	}

	private void checklistCreate(Call c) throws Exception {
		Task t = newTask(c, "checklist", "ids", "subject", "description");
		newItems(t, c.s("items"));
		c.put("items", itemIds(t));
		created(c, t, "task_id");
	}

	private void checklistUpdate(Call c) throws Exception {
		Task t = assigned(c, "task_id");
		copy(c, t.f, "subject", "description", "start_date", "due_date", "reminder", "priority", "location");
		for (int id : c.ids("removed_ids"))
			t.items.remove(id);
		if (c.s("saved_items") != null) {
			JSONArray a = new JSONArray(c.s("saved_items"));
			for (int n = 0; n < a.length(); n++) {
				Item it = t.items.get(a.getJSONObject(n).getInt("item_id"));
				if (it != null) {
					it.name = a.getJSONObject(n).getString("item_name");
					owners(t, it, parseIds(String.valueOf(a.getJSONObject(n).opt("ids"))));
				}
			}
		}
		newItems(t, c.s("new_items"));
		c.put("items", itemIds(t)).put("timestamp", new JSONArray().put(ts("t_ts", t.id, touch(t, Collections.<Integer>emptySet()))));
		c.notice(31, t.asg.keySet(), taskAttrs(t));
	}

	private void checklistReport(Call c) throws Exception {
		Task t = task(c, "task_id");
		int me = c.me.uid;
		for (boolean checked : new boolean[] { true, false })
			for (int id : c.ids(checked ? "checked_ids" : "unchecked_ids"))
				if (t.items.containsKey(id))
					t.items.get(id).who.put(me, checked);
		boolean all = true;
		for (Item it : t.items.values())
			all &= !Boolean.FALSE.equals(it.who.get(me));
		if (!t.asg.containsKey(me))
			t.asg.put(me, new JSONObject());
		t.asg.get(me).put("status", all ? "finished" : "ongoing");
		c.put("timestamp", new JSONArray().put(ts("t_ts", t.id, touch(t, Collections.<Integer>emptySet()))));
		c.notice(25, Collections.singleton(t.assigner), taskAttrs(t));
	}

	private void checklistInfo(Call c, boolean full) throws Exception {
		Task t = task(c, "task_id");
		if (current(c, t.ts))
			return;
		JSONArray items = new JSONArray();
		for (Item it : t.items.values()) {
			List<Integer> yes = new ArrayList<Integer>(), no = new ArrayList<Integer>();
			for (Map.Entry<Integer, Boolean> e : it.who.entrySet())
				(e.getValue() ? yes : no).add(e.getKey());
			items.put(new JSONObject().put("item_id", it.id).put("item_name", it.name).put("checked_uids", arr(yes))
					.put("unchecked_uids", arr(no)));
		}
		if (full) {
			c.out = header(t, "task_id", "subject", "description");
			c.put("task_type", t.type).put("status", t.status).put("assignees", assignees(t));
		}
		c.put("items", items).put("db_sync", false).put("ts", t.ts);
	}

	// bills

	/** Each share holder's part of the bill's money, by share weight; the last one takes the rounding. */
	private static Map<Integer, Integer> split(Bill b) {
		Map<Integer, Integer> parts = new TreeMap<Integer, Integer>();
		int total = 0, left = b.money, n = 0;
		for (int s : b.shares.values())
			total += s;
		for (Map.Entry<Integer, Integer> e : b.shares.entrySet()) {
			int part = ++n == b.shares.size() ? left : total == 0 ? 0 : b.money * e.getValue() / total;
			parts.put(e.getKey(), part);
			left -= part;
		}
		return parts;
	}

	/** The bill type name the app sends for its type 6, a collection (cash handed in to the payee). */
	static final String COLLECTION = "\u73b0\u91d1";

	/**
	 * uid -> cost (own parts of expenses), pay (paid for expenses as payer), received (collected as
	 * payee), prepay (handed in to collections); key 0 holds the totals: expenses, collections.
	 */
	private static Map<Integer, int[]> figures(Task t) {
		Map<Integer, int[]> f = new TreeMap<Integer, int[]>();
		f.put(0, new int[4]);
		for (int u : t.asg.keySet())
			f.put(u, new int[4]);
		for (Bill b : t.bills.values()) {
			boolean collection = COLLECTION.equals(b.type);
			for (Map.Entry<Integer, Integer> e : split(b).entrySet()) {
				if (!f.containsKey(e.getKey()))
					f.put(e.getKey(), new int[4]);
				f.get(e.getKey())[collection ? 3 : 0] += e.getValue();
			}
			if (!f.containsKey(b.payer))
				f.put(b.payer, new int[4]);
			f.get(b.payer)[collection ? 2 : 1] += b.money;
			f.get(0)[collection ? 1 : 0] += b.money;
		}
		return f;
	}

	private void amounts(Call c, Task t, int billId) throws Exception {
		Map<Integer, int[]> f = figures(t);
		int[] mine = f.containsKey(c.me.uid) ? f.get(c.me.uid) : new int[4];
		c.put("bill_id", billId).put("amount_my_outlay", mine[0]).put("amont_total_outlay", f.get(0)[0])
				.put("amount_total_money", f.get(0)[1]).put("amount_money_left", f.get(0)[1] - f.get(0)[0])
				.put("timestamp", new JSONArray().put(ts("t_ts", t.id, touch(t, Collections.<Integer>emptySet()))));
	}

	/** The bill named by bill_id; a bill may be changed by its biller or the task's assigner. */
	private Bill bill(Call c) throws Fail {
		int id = c.i("bill_id");
		for (Task t : tasks.values())
			if (t.bills.containsKey(id)) {
				Bill b = t.bills.get(id);
				if (b.biller != c.me.uid && t.assigner != c.me.uid)
					throw new Fail(303, "not the biller");
				return b;
			}
		throw new Fail(1002, "no bill");
	}

	private Task taskOf(Bill b) {
		for (Task t : tasks.values())
			if (t.bills.containsValue(b))
				return t;
		return null;
	}

	/** /bill/add (a new bill in task_id) and /bill/update (bill_id): applies the parameters present. */
	private void billSave(Call c, boolean add) throws Exception {
		Bill b;
		Task t;
		if (add) {
			t = task(c, "task_id");
			if (!audience(t).contains(c.me.uid))
				throw new Fail(303, "not in the bill task");
			b = new Bill();
			b.id = ++nextId;
			b.biller = b.payer = c.me.uid;
			b.created = now();
			t.bills.put(b.id, b);
		} else {
			b = bill(c);
			t = taskOf(b);
		}
		if (c.s("payer_uid") != null)
			b.payer = c.i("payer_uid");
		if (c.s("money") != null)
			b.money = c.i("money");
		b.type = c.s("bill_type") != null ? c.s("bill_type") : b.type;
		b.desc = c.s("bill_desc") != null ? c.s("bill_desc") : b.desc;
		b.time = c.s("time") != null ? c.s("time") : b.time;
		b.place = c.s("place") != null ? c.s("place") : b.place;
		if (c.s("bill_picture_url") != null)
			b.pics = pics(c.s("bill_picture_url"));
		if (c.s("undertakers") != null || c.s("ids") != null || add) {
			b.shares.clear();
			if (c.s("undertakers") != null) {
				JSONArray a = new JSONArray(c.s("undertakers"));
				for (int n = 0; n < a.length(); n++)
					b.shares.put(a.getJSONObject(n).getInt("uid"), a.getJSONObject(n).optInt("share", 1));
			} else
				for (int u : c.ids("ids"))
					b.shares.put(u, 1);
			if (b.shares.isEmpty())
				b.shares.put(b.biller, 1);
		}
		Set<Integer> involved = new LinkedHashSet<Integer>(b.shares.keySet());
		involved.addAll(Arrays.asList(b.biller, b.payer));
		for (int u : involved)
			if (!t.asg.containsKey(u) && outings.get(t.aid).members.contains(u))
				t.asg.put(u, new JSONObject().put("status", "new"));
		amounts(c, t, b.id);
		c.notice(25, audience(t), taskAttrs(t));
	}

	private void billDelete(Call c) throws Exception {
		Bill b = bill(c);
		Task t = taskOf(b);
		t.bills.remove(b.id);
		amounts(c, t, b.id);
		c.notice(27, audience(t), taskAttrs(t));
	}

	private void billList(Call c) throws Exception {
		Task t = task(c, "task_id");
		JSONArray bills = new JSONArray();
		for (Bill b : t.bills.values()) {
			JSONArray shares = new JSONArray();
			Map<Integer, Integer> parts = split(b);
			for (Map.Entry<Integer, Integer> e : b.shares.entrySet())
				shares.put(new JSONObject().put("uid", e.getKey()).put("share", e.getValue()).put("money", parts.get(e.getKey())));
			JSONObject o = new JSONObject().put("bill_id", b.id).put("biller_uid", b.biller).put("payer_uid", b.payer)
					.put("money", b.money).put("create_time", b.created).put("bill_picture_url", arr(b.pics)).put("undertakers", shares);
			o.put("bill_type", b.type).put("bill_desc", b.desc).put("time", b.time).put("place", b.place);
			bills.put(o);
		}
		c.put("bills", bills);
	}

	/** Totals (expenses, collections, what is left) and each participant's figures; balance = pay + prepay - cost - received. */
	private void billReport(Call c) throws Exception {
		Task t = task(c, "task_id");
		Map<Integer, int[]> f = figures(t);
		JSONArray list = new JSONArray();
		for (Map.Entry<Integer, int[]> e : f.entrySet())
			if (e.getKey() != 0) {
				int[] v = e.getValue();
				list.put(new JSONObject().put("uid", e.getKey()).put("cost", v[0]).put("pay", v[1])
						.put("balance", v[1] + v[3] - v[0] - v[2]).put("received", v[2]).put("prepay", v[3]));
			}
		c.put("total_cost", f.get(0)[0]).put("total_income", f.get(0)[1]).put("total_balance", f.get(0)[1] - f.get(0)[0])
				.put("assignees", list);
	}
}
