// Stand-in for the app's web servers (www.listsync.example, www.listapp.example, www.backup-server.example,
// www.service-one.example, www.backup-host.example, www.app-backend.example, www.recipe-host.example,
// www.sample-site.example, www.recipes.example, www.pantry-app.example, www.pantry-sync.example,
// www.app-server.example, www.upc-lookup.example), none of which can be had. It serves their pages
// on 127.0.0.1, http on port 80 and https on 443, from an in-memory store (WebPages). The names
// reach it through stubs/hosts; the certificate is made by keytool at build time (pom.xml). Like a
// web server it keeps an access log, target/stubs/access.log: a line "scheme METHOD address" a request.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebServers {

	private static boolean up = false;
	public static final String LOG = "target/stubs/access.log";

	/** Starts the servers once per JVM; when the ports are taken, another JVM's stand-in answers. */
	public static synchronized void start() {
		if (up)
			return;
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			ServerSocket https = tls().getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
			http.createContext("/", WebServers::serve);
			http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, false)));
			http.start();
			new FileOutputStream(LOG).close(); // a new log for each stand-in
			daemon(() -> {
				while (true)
					try {
						Socket c = https.accept();
						daemon(() -> front(c), true);
					} catch (Exception e) {
						return;
					}
			}, true);
			up = true;
		} catch (java.net.BindException e) {
			// the ports are in use: a stand-in in another JVM serves them
		} catch (Exception e) {
			throw new IllegalStateException("stand-in servers: " + e, e);
		}
	}

	private static Thread daemon(Runnable r, boolean start) {
		Thread t = new Thread(r, "stubs");
		t.setDaemon(true);
		if (start)
			t.start();
		return t;
	}

	/**
	 * https: takes off the TLS and hands the request to the http side, with the path's leading slashes made one
	 * (the JDK's server reads "//page.php", as some senders write it, as a host) and the connection closed after.
	 */
	private static void front(Socket c) {
		try (Socket in = c; Socket back = new Socket("127.0.0.1", 80)) {
			InputStream is = in.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
				int b = is.read();
				if (b < 0)
					return;
				head.write(b);
			}
			String h = head.toString("ISO-8859-1").replaceFirst("^(\\S+ )/+", "$1/").replaceAll("(?im)^connection:.*\r\n", "");
			OutputStream os = back.getOutputStream();
			os.write((h.substring(0, h.length() - 2) + "Connection: close\r\nX-Forwarded-Proto: https\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			daemon(() -> {
				try {
					is.transferTo(os);
				} catch (Exception e) {
					// the reply is sent and the sockets closed
				}
			}, true);
			back.getInputStream().transferTo(in.getOutputStream());
		} catch (Exception e) {
			// a client that went away
		}
	}

	private static SSLContext tls() throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs/server.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** One request: reads the fields (query, form body or multipart), lets WebPages answer, sends the reply. */
	private static void serve(HttpExchange ex) {
		try {
			// "//page/x.php" over http (a doubled slash after the host, as some senders write it) is a path here
			String path = ex.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/");
			log((ex.getRequestHeaders().containsKey("X-Forwarded-Proto") ? "https " : "http ") + ex.getRequestMethod() + " " + ex.getRequestURI());
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> f = new HashMap<String, String>();
			form(ex.getRequestURI().getRawQuery(), f);
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			if (type.startsWith("multipart/form-data"))
				multipart(body, type.substring(type.indexOf("boundary=") + 9).trim(), f, files);
			else
				form(new String(body, StandardCharsets.UTF_8), f);
			Object reply = WebPages.page(path, f, files);
			byte[] out = reply instanceof byte[] ? (byte[]) reply : String.valueOf(reply == null ? "Not found" : reply).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream"
					: String.valueOf(reply).startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
			ex.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static synchronized void log(String line) throws IOException {
		try (FileOutputStream out = new FileOutputStream(LOG, true)) {
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	/** name=value&... pairs, URL-decoded as UTF-8. */
	static void form(String s, Map<String, String> f) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				f.put(dec(pair.substring(0, i)), dec(pair.substring(i + 1)));
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s; // left as sent, like a query the app did not encode
		}
	}

	/** multipart/form-data: plain fields into f, file parts into files under their file names. */
	static void multipart(byte[] body, String boundary, Map<String, String> f, Map<String, byte[]> files) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int start = at + sep.length + 2; // past the boundary and its line end
			int next = indexOf(body, sep, start);
			if (next < 0 || start >= body.length)
				break;
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] value = java.util.Arrays.copyOfRange(body, head + 4, next - 2); // less the line end before the boundary
			String name = attr(headers, "name"), file = attr(headers, "filename");
			if (file != null)
				files.put(file, value);
			else if (name != null)
				f.put(name, new String(value, StandardCharsets.UTF_8));
			at = next;
		}
	}

	private static String attr(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		for (int i = from; i <= a.length - b.length; i++) {
			int j = 0;
			while (j < b.length && a[i + j] == b[j])
				j++;
			if (j == b.length)
				return i;
		}
		return -1;
	}

	/** Used by tests to put data on the servers as their owners would (any JVM's stand-in answers). */
	public static String post(String url, String... nameValues) {
		try {
			return send(url, nameValues);
		} catch (Exception e) {
			throw new IllegalStateException(url + ": " + e, e);
		}
	}

	private static String send(String url, String... nameValues) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < nameValues.length; i += 2)
			sb.append(i == 0 ? "" : "&").append(java.net.URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
					.append(java.net.URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(sb.toString().getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		c.getInputStream().transferTo(out);
		return out.toString("UTF-8");
	}
}
