// Replacement for the app's HTTP server: answers every action the controllers call as
// Config.getBaseUrl() + action (GET or POST, HTTP 200 JSON in UTF-8, images at photo/getimage?url=[small/]path),
// doing the work on state kept in memory. It has its own small HTTP/1.1 handling on a ServerSocket, because
// com.sun.net.httpserver refuses request lines with raw UTF-8, which the controllers' hand-built query strings
// (e.g. reportReason=色情) carry when sent by java.net.HttpURLConnection.
package replacement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts, stops and runs the server; parses requests (query, urlencoded and multipart parameters
 * merged) and writes the replies. The actions themselves are in Api.
 */
public class AppServer {

	static final Charset UTF8 = Charset.forName("UTF-8");
	static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	private final ServerSocket mSocket;
	private final ExecutorService mExecutor;
	private final Api mApi = new Api();
	private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();

	private AppServer(ServerSocket socket) {
		mSocket = socket;
		mExecutor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "app-server");
			t.setDaemon(true);
			return t;
		});
	}

	/**
	 * Binds 127.0.0.1:port (0 = a free port) and starts serving.
	 */
	public static AppServer start(int port) throws IOException {
		final AppServer app = new AppServer(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
		app.mExecutor.execute(app::acceptLoop);
		return app;
	}

	public int getPort() {
		return mSocket.getLocalPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** Puts a system notice (from uid 10000) for uidto into the server's state. */
	public void systemMessage(long uidto, String message) {
		mApi.systemMsg(uidto, message);
	}

	public void stop() {
		try {
			mSocket.close();
		} catch (IOException e) {
			// already closed
		}
		mExecutor.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(System.getProperty("port", "8080"));
		AppServer server = start(port);
		System.out.println(server.baseUrl());
		Thread.currentThread().join();
	}

	private void acceptLoop() {
		while (!mSocket.isClosed()) {
			try {
				Socket s = mSocket.accept();
				mExecutor.execute(() -> serve(s));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/**
	 * One request per connection: request line and headers as ISO-8859-1 (so raw UTF-8 bytes keep
	 * their values), a Content-Length or chunked body, then a reply with Connection: close.
	 */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String line = readLine(in);
			int sp1 = line == null ? -1 : line.indexOf(' ');
			int sp2 = line == null ? -1 : line.lastIndexOf(' ');
			if (sp1 < 0) {
				return;
			}
			String target = sp2 > sp1 ? line.substring(sp1 + 1, sp2) : line.substring(sp1 + 1);
			Map<String, String> headers = new LinkedHashMap<String, String>();
			for (String h = readLine(in); h != null && h.length() > 0; h = readLine(in)) {
				int c = h.indexOf(':');
				if (c > 0) {
					headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
				}
			}
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(LATIN1));
				out.flush();
			}
			byte[] body = readBody(in, headers);
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			while (path.startsWith("/")) {
				path = path.substring(1);
			}
			Req req = Req.parse(q < 0 ? null : target.substring(q + 1), headers.get("content-type"), body);
			if ("photo/getimage".equals(path)) {
				byte[] img = mApi.image(req.get("url"));
				if (img == null) {
					send(out, 404, "text/plain; charset=UTF-8", "not found".getBytes(UTF8));
				} else {
					send(out, 200, Api.imageType(img), img);
				}
				return;
			}
			String json;
			// serialized under the same lock, since replies may hold stored rows
			synchronized (mApi) {
				try {
					json = mGson.toJson(mApi.call(path, req));
				} catch (RuntimeException e) {
					e.printStackTrace();
					json = mGson.toJson(Api.err("服务器内部错误"));
				}
			}
			send(out, 200, "application/json; charset=UTF-8", json.getBytes(UTF8));
		} catch (IOException e) {
			// the client went away
		}
	}

	private static void send(OutputStream out, int code, String type, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(LATIN1));
		out.write(body);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
		}
		return c < 0 && b.size() == 0 ? null : new String(b.toByteArray(), LATIN1);
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			for (String size = readLine(in); size != null; size = readLine(in)) {
				int semi = size.indexOf(';');
				int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
				if (n == 0) {
					while (size != null && size.length() > 0) {
						size = readLine(in);
					}
					break;
				}
				copy(in, b, n);
				readLine(in);
			}
		} else if (headers.containsKey("content-length")) {
			copy(in, b, Long.parseLong(headers.get("content-length")));
		}
		return b.toByteArray();
	}

	private static void copy(InputStream in, ByteArrayOutputStream b, long n) throws IOException {
		byte[] buf = new byte[8192];
		while (n > 0) {
			int r = in.read(buf, 0, (int) Math.min(buf.length, n));
			if (r < 0) {
				throw new IOException("body cut short");
			}
			b.write(buf, 0, r);
			n -= r;
		}
	}

	/**
	 * One request's parameters (query first, then the body, later values win) and its file parts in
	 * the order sent.
	 */
	static final class Req {
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final List<Part> files = new ArrayList<Part>();

		String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		static Req parse(String query, String contentType, byte[] body) {
			Req req = new Req();
			if (query != null) {
				parseUrlEncoded(query, req.params);
			}
			String type = contentType == null ? "" : contentType;
			if (body.length == 0) {
				return req;
			}
			if (type.toLowerCase().startsWith("multipart/")) {
				parseMultipart(body, boundary(type), req);
			} else {
				parseUrlEncoded(new String(body, LATIN1), req.params);
			}
			return req;
		}
	}

	static final class Part {
		final String name;
		final String filename;
		final byte[] data;

		Part(String name, String filename, byte[] data) {
			this.name = name;
			this.filename = filename;
			this.data = data;
		}
	}

	static void parseUrlEncoded(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	/**
	 * Lenient decoding: %XX escapes and '+' are decoded, anything else is kept as it came (chars
	 * up to 0xFF stand for the raw bytes, others are taken as text), and the bytes are read as UTF-8.
	 */
	static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else if (c <= 0xFF) {
				out.write(c);
			} else {
				byte[] b = String.valueOf(c).getBytes(UTF8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), UTF8);
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	private static String boundary(String contentType) {
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				String b = p.substring(9);
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return null;
	}

	/**
	 * Splits the body at "--boundary"; each part has headers up to a blank line, then its content
	 * up to the CRLF before the next delimiter. Parts with a filename are files (empty ones are dropped), the rest UTF-8 text.
	 */
	static void parseMultipart(byte[] body, String boundary, Req req) {
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(LATIN1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
				start += 2;
			}
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(LATIN1), start);
			if (headerEnd >= 0 && headerEnd <= end) {
				String headers = new String(body, start, headerEnd - start, UTF8);
				int dataStart = Math.min(headerEnd + 4, end);
				byte[] data = new byte[end - dataStart];
				System.arraycopy(body, dataStart, data, 0, data.length);
				String name = null;
				String filename = null;
				for (String line : headers.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-disposition:")) {
						name = headerParam(line, "name");
						filename = headerParam(line, "filename");
					}
				}
				if (name != null) {
					if (filename != null) {
						if (data.length > 0) {
							req.files.add(new Part(name, filename, data));
						}
					} else {
						req.params.put(name, new String(data, UTF8));
					}
				}
			}
			pos = next;
		}
	}

	private static String headerParam(String line, String key) {
		for (String p : line.split(";")) {
			p = p.trim();
			if (p.startsWith(key + "=")) {
				String v = p.substring(key.length() + 1);
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
