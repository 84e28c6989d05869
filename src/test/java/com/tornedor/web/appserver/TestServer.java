/*
 * Starts one WebAppServer at "/api" with the admin login and the test controller package the first
 * time start is called, and returns that instance on every call. It also provides a small HTTP
 * client: each call returns the status, the raw bytes, the body as UTF-8 text, and access to
 * headers and Set-Cookie values. Redirects are not followed, so tests see the 302s themselves.
 */
package com.tornedor.web.appserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The one server the tests share, as Main starts it, on a free loopback port, and a small client.
 */
public class TestServer {
	public static final String USER = "admin";
	public static final String PWD = "secret";
	private static int port;
	private static WebAppServer server;

	/**
	 * Synchronized, so concurrent first calls cannot start two servers; port is assigned before
	 * the server binds it.
	 */
	public static synchronized WebAppServer start() throws IOException {
		if (server == null) {
			port = freePort();
			server = new WebAppServer("/api", port);
			server.setAdminUser(USER);
			server.setAdminPwd(PWD);
			server.setPackages("com.tornedor.web.controller");
			server.start();
		}
		return server;
	}

	public static int freePort() throws IOException {
		// Port 0 lets the system pick a free port; the socket is closed on return so the server
		// can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * @param headers name, value, name, value...
	 */
	public static Reply call(String method, String path, String form, String... headers) throws IOException {
		// Uses the shared server's port, which stays 0 until start has run, and the "/api" prefix.
		return call(port, "/api", method, path, form, headers);
	}

	public static Reply call(int port, String contextPath, String method, String path, String form, String... headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + port + contextPath + path).openConnection();
		conn.setRequestMethod(method);
		conn.setInstanceFollowRedirects(false);
		// headers holds name/value pairs; an odd count would index past the end.
		for (int i = 0; i < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (form != null) {
			// A form turns the call into one with a URL-encoded request body.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		Reply reply = new Reply();
		reply.conn = conn;
		reply.status = conn.getResponseCode();
		// HttpURLConnection throws from getInputStream for statuses of 400 and above, so those are
		// read from the error stream, which may be null; a null stream gives an empty body.
		InputStream in = reply.status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			// read returns at least one byte or -1, so the loop ends at end of stream.
			for (int n; (n = in.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
			in.close();
		}
		reply.bytes = body.toByteArray();
		reply.body = new String(reply.bytes, StandardCharsets.UTF_8);
		return reply;
	}

	public static class Reply {
		public HttpURLConnection conn;
		public int status;
		public byte[] bytes;
		public String body;

		public String header(String name) {
			return conn.getHeaderField(name);
		}

		/**
		 * The value of a cookie that the answer sets.
		 */
		public String cookie(String name) {
			// Field 0 is the status line, whose key is null, so index 0 is always examined; the
			// loop stops at the first later null key.
			for (int i = 0; conn.getHeaderFieldKey(i) != null || i == 0; i++) {
				String value = conn.getHeaderField(i);
				if ("Set-Cookie".equalsIgnoreCase(conn.getHeaderFieldKey(i)) && value.startsWith(name + "=")) {
					// The value runs from after "name=" to the first ';', which drops attributes
					// such as Path.
					return value.substring(name.length() + 1, value.indexOf(';'));
				}
			}
			return null;
		}
	}
}
