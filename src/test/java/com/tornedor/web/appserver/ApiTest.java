/*
 * End-to-end tests of action dispatch over HTTP against the shared TestServer at "/api": parameter
 * echo, method and required-field checks, 404s, mapping of thrown exceptions, and static files.
 * Two tests start a second WebAppServer on another free port. Each saves the core's
 * ServerConfiguration first and puts it back in finally, so the shared server keeps its settings
 * for later tests.
 */
package com.tornedor.web.appserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tornedor.web.appserver.TestServer.Reply;
import com.tornedor.web.appserver.core.AppServerCore;
import com.tornedor.web.appserver.core.ServerConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApiTest {

	/**
	 * JUnit creates a fresh temporary folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		// TestServer.start runs the server only once per JVM; every test class calls it and gets
		// the same instance.
		TestServer.start();
	}

	/**
	 * Check failures also come back with HTTP 200 and a JSON body, so the error code is read from
	 * the body rather than the status.
	 */
	private static JSONObject json(Reply reply) {
		assertEquals(200, reply.status);
		assertTrue(reply.header("Content-Type").startsWith("application/json"));
		return JSON.parseObject(reply.body);
	}

	private static void assertError(Reply reply, int errcode, String errmsg) {
		JSONObject result = json(reply);
		assertEquals(errcode, result.getIntValue("errcode"));
		assertEquals(errmsg, result.getString("errmsg"));
	}

	@Test
	public void getEchoesParametersAndPrintsThem() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is redirected to capture what the action prints. It is restored in finally,
		// so a failed call does not swallow the output of later tests.
		System.setOut(new PrintStream(printed, true));
		JSONObject result;
		try {
			result = json(TestServer.call("GET", "/test/echo2?r1=a&r2=b", null));
		} finally {
			System.setOut(out);
		}
		assertEquals(0, result.getIntValue("errcode"));
		assertEquals("a", result.getJSONObject("data").getString("r1"));
		assertEquals("b", result.getJSONObject("data").getString("r2"));
		// (?s) lets the pattern span lines, and \R matches any line break, so "a", breaks, "b",
		// breaks passes whatever the platform's line separator is.
		assertTrue(printed.toString().matches("(?s)a\\R+b\\R+"));
	}

	@Test
	public void postAndAllMethodActionsRun() throws Exception {
		// echo3 accepts only POST; echo1 accepts any method but requires the token header, so it
		// is called both ways with one.
		assertEquals(0, json(TestServer.call("POST", "/dev/echo3", "r1=x&r2=y")).getIntValue("errcode"));
		assertEquals(0, json(TestServer.call("GET", "/dev/echo1?r1=x&r2=y", null, "token", "t")).getIntValue("errcode"));
		assertEquals(0, json(TestServer.call("POST", "/dev/echo1", "r1=x&r2=y", "token", "t")).getIntValue("errcode"));
	}

	@Test
	public void actionsAnswerAtTheRootContextPath() throws Exception {
		ServerConfiguration configuration = AppServerCore.inst().getServerConfiguration();
		int port = TestServer.freePort();
		WebAppServer server = new WebAppServer("", port);
		try {
			server.start();
			assertEquals(0, json(TestServer.call(port, "", "GET", "/test/echo2?r1=a&r2=b", null)).getIntValue("errcode"));
		} finally {
			server.stop();
			AppServerCore.inst().setServerConfiguration(configuration);
		}
	}

	@Test
	public void checksAnswerWithTheirMessage() throws Exception {
		// Each rejected call names its failed rule in errmsg: wrong method, missing header,
		// missing parameter.
		assertError(TestServer.call("GET", "/dev/echo3?r1=x&r2=y", null), 400, "请使用POST方式");
		assertError(TestServer.call("GET", "/dev/echo1?r1=x&r2=y", null), 400, "token必选");
		assertError(TestServer.call("GET", "/dev/echo1?r1=x", null, "token", "t"), 400, "r2必选");
	}

	@Test
	public void unknownRouteIsNotFound() throws Exception {
		assertEquals(404, TestServer.call("GET", "/nothing/here", null).status);
		// An unknown path under the console prefix is also 404 rather than a redirect to the login
		// page.
		assertEquals(404, TestServer.call("GET", "/_console/nothing", null).status);
	}

	@Test
	public void actionThatThrowsGivesSystemError() throws Exception {
		// An exception thrown by the action is answered with errcode 500 and a fixed message.
		assertError(TestServer.call("GET", "/fixture/boom", null), 500, "系统异常");
	}

	@Test
	public void staticFileIsServed() throws Exception {
		Reply reply = TestServer.call("GET", "/dist/js/index.js", null);
		assertEquals(200, reply.status);
		// Checking content as well as status ties the 200 to the real script rather than an empty
		// file.
		assertTrue(reply.body.contains("function duration(stime)"));
	}

	@Test
	public void staticFileIsServedFromWebappInTheWorkingFolder() throws Exception {
		// Creates <temp>/robin/webapp holding probe.txt.
		File webapp = folder.newFolder("robin", "webapp");
		Files.write(new File(webapp, "probe.txt").toPath(), "probe".getBytes(StandardCharsets.UTF_8));
		String userdir = System.getProperty("user.dir");
		ServerConfiguration configuration = AppServerCore.inst().getServerConfiguration();
		int port = TestServer.freePort();
		WebAppServer server = new WebAppServer("/api", port);
		// user.dir is pointed at the folder that contains webapp. It is set after the server is
		// built but before start, when the test expects it to be read.
		System.setProperty("user.dir", webapp.getParent());
		try {
			server.start();
			assertEquals("probe", TestServer.call(port, "/api", "GET", "/probe.txt", null).body);
		} finally {
			// The working folder, the server and the configuration are all restored even when the
			// call fails.
			System.setProperty("user.dir", userdir);
			server.stop();
			AppServerCore.inst().setServerConfiguration(configuration);
		}
	}
}
