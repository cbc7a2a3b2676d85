// Stand-in for the statistics, crash-report and log-upload servers: a loopback HTTP server that records each request and answers it with a new id.
package com.snail.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LogServer {

	/** One request as the server received it. */
	public static class Request {
		public String method;
		public String path;
		public String contentType;
		public byte[] body;
		/** Form fields, or the text parts of a multipart body. */
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		/** File parts of a multipart body by field name, and the file names they were sent with. */
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public final Map<String, String> fileNames = new LinkedHashMap<String, String>();
		/** The id this request was answered with. */
		public String id;
	}

	private static final Pattern NAME = Pattern.compile("[; ]name=\"?([^\";\r\n]*)\"?");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	private final HttpServer server;
	private final List<Request> requests = new ArrayList<Request>();
	private int nextId = 1;

	public LogServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void close() {
		server.stop(0);
	}

	public synchronized List<Request> requests(String path) {
		List<Request> found = new ArrayList<Request>();
		for (Request r : requests) {
			if (r.path.equals(path)) {
				found.add(r);
			}
		}
		return found;
	}

	/** Waits until a request for the path has arrived and returns the first one, or null. */
	public synchronized Request await(String path, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (requests(path).isEmpty() && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		List<Request> found = requests(path);
		return found.isEmpty() ? null : found.get(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Request r = new Request();
		r.method = exchange.getRequestMethod();
		r.path = exchange.getRequestURI().getPath();
		r.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		r.body = readAll(exchange.getRequestBody());
		if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
			parseForm(r);
		} else if (r.contentType != null && r.contentType.startsWith("multipart/form-data")) {
			parseMultipart(r, r.contentType.substring(r.contentType.indexOf("boundary=") + 9));
		}
		synchronized (this) {
			r.id = String.valueOf(nextId++);
			requests.add(r);
			notifyAll();
		}
		byte[] answer = r.id.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream os = exchange.getResponseBody();
		os.write(answer);
		os.close();
	}

	private static void parseForm(Request r) throws IOException {
		for (String pair : new String(r.body, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				r.fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void parseMultipart(Request r, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(r.body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length;
			if (partStart + 2 > r.body.length || (r.body[partStart] == '-' && r.body[partStart + 1] == '-')) {
				return;
			}
			int next = indexOf(r.body, delimiter, partStart);
			if (next < 0) {
				return;
			}
			// A part is "\r\n" headers "\r\n\r\n" content "\r\n" before the next delimiter.
			int headerEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
			String headers = new String(r.body, partStart, headerEnd - partStart, StandardCharsets.ISO_8859_1);
			byte[] content = new byte[Math.max(0, next - 2 - (headerEnd + 4))];
			System.arraycopy(r.body, headerEnd + 4, content, 0, content.length);
			Matcher name = NAME.matcher(headers);
			Matcher fileName = FILE_NAME.matcher(headers);
			if (name.find()) {
				if (fileName.find()) {
					r.files.put(name.group(1), content);
					r.fileNames.put(name.group(1), fileName.group(1));
				} else {
					r.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			start = next;
		}
	}

	/** The entries of a zip file part, by name. */
	public static Map<String, byte[]> unzip(byte[] zip) throws IOException {
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		ZipEntry entry;
		while ((entry = in.getNextEntry()) != null) {
			if (!entry.isDirectory()) {
				entries.put(entry.getName(), readAll(in));
			}
		}
		return entries;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
