// Stand-in for the update server (version check + APK download), a loopback HTTP server for tests.
package com.snail.stub.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers GET on the check path with the version JSON of both upgraders
 * ({@code isforce, apppath, appversion, appvinfo[, updatetype]}) and serves files
 * with Range support (200 full body, 206 partial body, 416 beyond the end).
 */
public class UpdateServer {

	/** One request as the server saw it. */
	public static class Request {
		public final String method;
		public final String path;
		public final String range;

		Request(String method, String path, String range) {
			this.method = method;
			this.path = path;
			this.range = range;
		}

		@Override
		public String toString() {
			return method + " " + path + (range == null ? "" : " [" + range + "]");
		}
	}

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final HttpServer server;
	private final Map<String, String> checks = new ConcurrentHashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final List<Request> requests = new CopyOnWriteArrayList<>();
	private volatile long failAfter = -1;

	public UpdateServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Answers the check path with the JSON of these values; updateType null leaves the key out. */
	public void setCheck(String path, boolean isForce, String appPath, String appVersion, String appInfo,
			Integer updateType) {
		try {
			JSONObject json = new JSONObject();
			json.put("isforce", isForce);
			json.put("apppath", appPath);
			json.put("appversion", appVersion);
			json.put("appvinfo", appInfo);
			if (updateType != null) {
				json.put("updatetype", updateType.intValue());
			}
			setCheckBody(path, json.toString());
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Answers the check path with this body as it is (e.g. a broken answer). */
	public void setCheckBody(String path, String body) {
		checks.put(path, body);
	}

	public void putFile(String path, byte[] bytes) {
		files.put(path, bytes);
	}

	/** The next file body is cut off (connection closed) after this many bytes; -1 for none. */
	public void failAfter(long bytes) {
		failAfter = bytes;
	}

	public List<Request> requests() {
		return requests;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String range = exchange.getRequestHeaders().getFirst("Range");
		requests.add(new Request(exchange.getRequestMethod(), path, range));
		try {
			String check = checks.get(path);
			byte[] file = files.get(path);
			if (check != null) {
				send(exchange, 200, "application/json", check.getBytes(StandardCharsets.UTF_8));
			} else if (file != null) {
				serveFile(exchange, file, range);
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	private void serveFile(HttpExchange exchange, byte[] file, String range) throws IOException {
		int start = 0;
		int end = file.length - 1;
		int status = 200;
		if (range != null) {
			Matcher m = RANGE.matcher(range.trim());
			if (!m.matches()) {
				send(exchange, 400, "text/plain", "bad range".getBytes(StandardCharsets.UTF_8));
				return;
			}
			start = Integer.parseInt(m.group(1));
			if (!m.group(2).isEmpty()) {
				end = Math.min(end, Integer.parseInt(m.group(2)));
			}
			if (start >= file.length || start > end) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			status = 206;
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + start + "-" + end + "/" + file.length);
		}
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(file)) + "\"");
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		int length = end - start + 1;
		exchange.sendResponseHeaders(status, length);
		OutputStream out = exchange.getResponseBody();
		long cut = failAfter;
		if (cut >= 0) {
			failAfter = -1;
			out.write(file, start, (int) Math.min(cut, length));
			out.flush();
			// the connection closes short of the announced length
			throw new IOException("cut off after " + cut + " bytes");
		}
		out.write(file, start, length);
		out.close();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
