// Stand-in for the account/billing server (hostAbroad, and the web side's login): a loopback HTTP server that keeps accounts, sessions, e-mail codes and third-party binds.
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Routes are "path -> Handler"; {@link #route} adds more (e.g. payment endpoints). Each POST body is
 * form-encoded and, but for the web host's unsigned /api/ requests, signed as BillingAbroadHttpSession
 * signs it; answers are JSON with code (1 = ok) and message.
 */
public class AccountServer {
	public static final int CODE_OK = 1;
	public static final int CODE_ERROR = 211001;
	public static final int CODE_SESSION_EXPIRED = 211002;
	public static final int CODE_SESSION_INVALID = 211003;
	public static final int CODE_BAD_SIGN = 211009;
	/** Partner ids of the bind list. */
	public static final int PARTNER_GOOGLE = 230, PARTNER_VK = 328;
	private static final byte[] BIND_KEY = "cyrorel-bindacct".getBytes();

	public interface Handler {
		JSONObject handle(Map<String, String> params) throws Exception;
	}

	public static class Account {
		public String account, md5Pwd, aid, email, alias;
		public boolean random, emailAuth;
		public final Set<Integer> partners = new HashSet<Integer>();
		final Map<Integer, String> partnerUids = new HashMap<Integer, String>();
	}

	private static class Session {
		final String aid;
		boolean expired;

		Session(String aid) {
			this.aid = aid;
		}
	}

	/** Parameters that a request sends outside its signature. */
	public final Set<String> unsigned = new HashSet<String>();
	/** Mails "sent": address -> last code. */
	public final Map<String, String> outbox = new HashMap<String, String>();
	/** Tokens of /passport/login/token.post -> their aid, until the web side's login (/login/check2) uses one. */
	public final Map<String, String> webTokens = new HashMap<String, String>();

	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, Account> byAid = new HashMap<String, Account>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, String> emailCodes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private long nextAid = 10001;
	private int nextName = 1;
	private HttpServer server;
	/** The payment endpoints: orders, purchases, Snail coins, subscriptions, platform list. */
	public final PaymentEndpoints payments;

	public AccountServer() {
		unsigned.add("validateCode");
		unsigned.add("sign");
		routeAccounts();
		payments = PaymentEndpoints.install(this);
	}

	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** Starts on 127.0.0.1; port 0 takes a free port. */
	public AccountServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		server.start();
		return this;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	// ---- state a run or test reads or sets ----

	public synchronized Account account(String name) {
		for (Account a : byAid.values()) {
			if (name.equalsIgnoreCase(a.account)) {
				return a;
			}
		}
		return null;
	}

	public synchronized Account accountByAid(String aid) {
		return byAid.get(aid);
	}

	/** A registered account, as register/common.post makes it. */
	public synchronized String addAccount(String name, String password) {
		return newAccount(name, md5(password), false).aid;
	}

	/** An account the game server made for a third-party login (its aid is what setAccountId hands in). */
	public synchronized String addThirdPartyAccount() {
		return newAccount(null, null, false).aid;
	}

	/** Expires every session given so far: their next use answers 211002. */
	public synchronized void expireSessions() {
		for (Session s : sessions.values()) {
			s.expired = true;
		}
	}

	// ---- plumbing ----

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		String type = "application/json; charset=utf-8";
		try {
			Map<String, String> params = parse(read(exchange.getRequestBody()));
			if (exchange.getRequestURI().getRawQuery() != null) {
				params.putAll(parse(exchange.getRequestURI().getRawQuery()));
			}
			Handler handler = routes.get(path);
			if (handler != null) {
				JSONObject answer;
				synchronized (this) {
					boolean signed = !path.startsWith("/api/");
					answer = signed && !signOk(params) ? result(CODE_BAD_SIGN, "bad sign") : handler.handle(params);
				}
				body = answer.toString().getBytes("UTF-8");
			} else if (path.equals("/login/check2")) {
				// the web side's login: the token from /passport/login/token.post, once, for its aid, gives a session cookie
				String session = webLogin(params.get("aid"), params.get("token"));
				type = "text/html; charset=utf-8";
				if (session == null) {
					status = 302;
					exchange.getResponseHeaders().set("Location", "/login/error");
				} else {
					exchange.getResponseHeaders().set("Set-Cookie", "SESSION=" + session + "; Path=/");
				}
				body = "<html><body></body></html>".getBytes("UTF-8");
			} else if (path.endsWith(".html")) {
				type = "text/html; charset=utf-8";
				body = ("<html><body><h1>" + path.substring(1) + "</h1></body></html>").getBytes("UTF-8");
			} else {
				status = 404;
				body = "not found".getBytes("UTF-8");
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private boolean signOk(Map<String, String> params) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (!unsigned.contains(e.getKey())) {
				text.append(e.getValue());
			}
		}
		return md5(text.toString()).equals(params.get("sign"));
	}

	public static JSONObject result(int code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}

	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(BIND_KEY, "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
	}

	public static String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(BIND_KEY, "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(text)), "UTF-8");
	}

	private Account newAccount(String name, String md5Pwd, boolean isRandom) {
		Account a = new Account();
		a.account = name;
		a.md5Pwd = md5Pwd;
		a.random = isRandom;
		a.aid = String.valueOf(nextAid++);
		byAid.put(a.aid, a);
		return a;
	}

	private String newSession(String aid) {
		String id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		sessions.put(id, new Session(aid));
		return id;
	}

	private synchronized String webLogin(String aid, String token) {
		return aid != null && aid.equals(webTokens.remove(token)) ? newSession(aid) : null;
	}

	private String code() {
		return String.valueOf(100000 + random.nextInt(900000));
	}

	// The account of a valid session for aid; otherwise the answer to send is put in error[0].
	private Account sessionAccount(String sessionId, String aid, JSONObject[] error) throws JSONException {
		Session s = sessionId == null ? null : sessions.get(sessionId);
		if (s == null || !s.aid.equals(aid)) {
			error[0] = result(CODE_SESSION_INVALID, "session invalid");
			return null;
		}
		if (s.expired) {
			error[0] = result(CODE_SESSION_EXPIRED, "session expired");
			return null;
		}
		return byAid.get(aid);
	}

	private static boolean hasEmailName(String name) {
		return name != null && name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	// ---- the account endpoints ----

	private void routeAccounts() {
		route("/v2/passport/session/login.post", p -> {
			Account a = account(p.getOrDefault("account", ""));
			if (a == null || a.md5Pwd == null || !a.md5Pwd.equals(p.get("password"))) {
				return result(CODE_ERROR, "wrong account or password");
			}
			return result(CODE_OK, "ok").put("sessionId", newSession(a.aid)).put("aid", a.aid);
		});
		route("/json/passport/session/generate.post", p -> {
			JSONObject data = new JSONObject(decrypt(p.get("data")));
			String aid = data.optString("aid");
			if (!byAid.containsKey(aid)) {
				return result(CODE_ERROR, "unknown aid");
			}
			JSONObject session = new JSONObject().put("sessionId", newSession(aid)).put("aid", aid);
			return result(CODE_OK, "ok").put("data", encrypt(session.toString()));
		});
		route("/passport/login/token.post", p -> {
			if (!byAid.containsKey(p.get("aid"))) {
				return result(CODE_ERROR, "unknown aid");
			}
			String token = md5(p.get("aid") + ":" + p.get("timeMillis") + ":" + random.nextLong());
			webTokens.put(token, p.get("aid"));
			return result(CODE_OK, "ok").put("token", token);
		});
		route("/json/passport/register/random.post", p -> {
			String name;
			do {
				name = "guest" + (100000 + random.nextInt(900000));
			} while (account(name) != null);
			StringBuilder pwd = new StringBuilder();
			while (pwd.length() < 8) {
				pwd.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
			}
			Account a = newAccount(name, md5(pwd.toString()), true);
			return result(CODE_OK, "ok").put("account", name).put("password", pwd.toString()).put("aid", a.aid);
		});
		route("/json/passport/register/squence.post", p -> {
			String name;
			do {
				name = "player" + (nextName++);
			} while (account(name) != null);
			return result(CODE_OK, "ok").put("account", name);
		});
		route("/json/passport/register/common.post", p -> {
			String name = p.get("account");
			if (name == null || p.get("password") == null) {
				return result(CODE_ERROR, "account and password are required");
			}
			if (account(name) != null) {
				return result(CODE_ERROR, "account already exists");
			}
			Account a = newAccount(name, p.get("password"), false);
			if (hasEmailName(name)) {
				a.email = name;
			}
			return result(CODE_OK, "ok").put("aid", a.aid);
		});
		route("/json/passport/register/from.post", p -> {
			if (!byAid.containsKey(p.get("aid"))) {
				return result(CODE_ERROR, "unknown aid");
			}
			return result(CODE_OK, "ok");
		});
		route("/json/passport/information/query.post", p -> {
			JSONObject[] error = new JSONObject[1];
			Account a = sessionAccount(p.get("sessionId"), p.get("aid"), error);
			if (a == null) {
				return error[0];
			}
			JSONObject r = result(CODE_OK, "ok").put("sessionId", p.get("sessionId"));
			r.putOpt("account", a.account).put("emailAuth", a.emailAuth ? "1" : "0").putOpt("email", a.email).putOpt("alias", a.alias);
			return r;
		});
		route("/json/passport/information/modifypwd.post", p -> {
			JSONObject[] error = new JSONObject[1];
			Account a = sessionAccount(p.get("sessionId"), p.get("aid"), error);
			if (a == null) {
				return error[0];
			}
			if (a.md5Pwd == null || !a.md5Pwd.equals(p.get("oldPwd"))) {
				return result(CODE_ERROR, "wrong password").put("errorMsg", "The current password is wrong.");
			}
			a.md5Pwd = p.get("newPwd");
			return result(CODE_OK, "ok").put("sessionId", p.get("sessionId"));
		});
		route("/v2/json/passport/information/accountbind.post", p -> {
			JSONObject[] error = new JSONObject[1];
			Account a = sessionAccount(p.get("sessionId"), p.get("aid"), error);
			if (a == null) {
				return error[0];
			}
			if (a.md5Pwd == null || !a.md5Pwd.equals(p.get("oldPwd"))) {
				return result(CODE_ERROR, "wrong password");
			}
			return bindAlias(a, p.get("alias"), p.get("newPwd")).put("sessionId", p.get("sessionId"));
		});
		route("/json/passport/3party/accountbind.post", p -> {
			JSONObject data = new JSONObject(decrypt(p.get("data")));
			JSONObject[] error = new JSONObject[1];
			Account a = sessionAccount(data.optString("sessionId"), data.optString("aid"), error);
			if (a == null) {
				return error[0];
			}
			return bindAlias(a, data.optString("alias"), data.optString("password")).put("sessionId", data.optString("sessionId"));
		});
		route("/json/passport/information/authemail.post", p -> {
			JSONObject[] error = new JSONObject[1];
			Account a = sessionAccount(p.get("sessionId"), p.get("aid"), error);
			if (a == null) {
				return error[0];
			}
			String email = p.get("email");
			if (!hasEmailName(email)) {
				return result(CODE_ERROR, "invalid e-mail");
			}
			if ("1".equals(p.get("type"))) {
				String code = code();
				emailCodes.put("bind:" + a.aid + ":" + email, code);
				outbox.put(email, code);
			} else {
				String code = emailCodes.get("bind:" + a.aid + ":" + email);
				if (code == null || !code.equals(p.get("validateCode"))) {
					return result(CODE_ERROR, "wrong code");
				}
				emailCodes.remove("bind:" + a.aid + ":" + email);
				a.email = email;
				a.emailAuth = true;
			}
			return result(CODE_OK, "ok").put("sessionId", p.get("sessionId"));
		});
		route("/json/passport/password/queryemail.post", p -> {
			Account a = account(p.getOrDefault("account", ""));
			if (a == null) {
				return result(CODE_ERROR, "no such account");
			}
			JSONObject r = result(CODE_OK, "ok").put("bindState", a.emailAuth ? "1" : "0");
			return a.emailAuth ? r.put("email", a.email) : r;
		});
		route("/json/passport/password/sendemail.post", p -> {
			Account a = account(p.getOrDefault("account", ""));
			if (a == null || !a.emailAuth) {
				return result(CODE_ERROR, "no bound e-mail");
			}
			String code = code();
			emailCodes.put("reset:" + a.aid, code);
			outbox.put(a.email, code);
			return result(CODE_OK, "ok");
		});
		route("/json/passport/password/resetemail.post", p -> {
			Account a = account(p.getOrDefault("account", ""));
			String code = a == null ? null : emailCodes.get("reset:" + a.aid);
			if (code == null || !code.equals(p.get("validateCode"))) {
				return result(CODE_ERROR, "wrong code");
			}
			emailCodes.remove("reset:" + a.aid);
			a.md5Pwd = p.get("newPwd");
			return result(CODE_OK, "ok");
		});
		route("/json/passport/3party/bindlist.post", p -> {
			Account a = byAid.get(p.get("aid"));
			if (a == null) {
				return result(CODE_ERROR, "unknown aid");
			}
			JSONArray data = new JSONArray();
			for (int partner : a.partners) {
				data.put(new JSONObject().put("type", 4).put("partnerId", partner));
			}
			return result(CODE_OK, "ok").put("data", data);
		});
		route("/v2/json/passport/3party/google/bind.post", p -> bindPartner(p, PARTNER_GOOGLE));
		route("/json/passport/3party/google/bind.post", p -> bindPartner(p, PARTNER_GOOGLE));
		route("/json/passport/3party/vkontakte/bind.post", p -> bindPartner(p, PARTNER_VK));
	}

	private JSONObject bindAlias(Account a, String alias, String md5Pwd) throws JSONException {
		if (alias == null || alias.isEmpty() || md5Pwd == null || md5Pwd.isEmpty()) {
			return result(CODE_ERROR, "account and password are required");
		}
		if (a.alias != null || (a.account != null && !a.random)) {
			return result(CODE_ERROR, "account is already bound");
		}
		if (account(alias) != null) {
			return result(CODE_ERROR, "account already exists");
		}
		a.alias = alias;
		a.account = alias;
		a.md5Pwd = md5Pwd;
		a.random = false;
		return result(CODE_OK, "ok");
	}

	private JSONObject bindPartner(Map<String, String> p, int partner) throws JSONException {
		JSONObject[] error = new JSONObject[1];
		Account a = sessionAccount(p.get("sessionId"), p.get("aid"), error);
		if (a == null) {
			return error[0];
		}
		if (p.get("uid") == null || p.get("uid").isEmpty()) {
			return result(CODE_ERROR, "no third-party user");
		}
		for (Account other : byAid.values()) {
			if (other != a && other.partners.contains(partner) && p.get("uid").equals(other.partnerUids.get(partner))) {
				return result(CODE_ERROR, "already bound to another account");
			}
		}
		a.partners.add(partner);
		a.partnerUids.put(partner, p.get("uid"));
		return result(CODE_OK, "ok").put("sessionId", p.get("sessionId"));
	}
}
