/*
 * Tests the admin console under /api/_console. Login must set an "at" cookie only for the
 * configured user and password, and pages without a valid at must redirect to the login page. It
 * also checks that index and action pages show statistics and action documentation, that rstat and
 * pstat page their rows ten at a time, that logout clears the cookie, and that ServerStat restarts
 * its daily and monthly counts. The helpers log in afresh on each use and send the at cookie as a
 * raw Cookie header.
 */
package com.tornedor.web.appserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tornedor.web.appserver.TestServer.Reply;
import com.tornedor.web.appserver.annotation.RequestMethod;
import com.tornedor.web.appserver.core.Action;
import com.tornedor.web.appserver.core.AppServerCore;
import com.tornedor.web.appserver.core.ServerConfiguration;
import com.tornedor.web.appserver.core.ServerStat;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConsoleTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	private static Reply login(String user, String pwd) throws Exception {
		// Form values are not URL-encoded, which works for the plain test values used here.
		return TestServer.call("POST", "/_console/doLogin", "user=" + user + "&pwd=" + pwd);
	}

	private static String at() throws Exception {
		// Yields "at=<value>", ready to be sent as a Cookie header.
		return "at=" + login(TestServer.USER, TestServer.PWD).cookie("at");
	}

	private static JSONObject stat(String at, String page) throws Exception {
		// Returns the data object of the JSON answer without checking the HTTP status.
		return JSON.parseObject(TestServer.call("GET", "/_console/" + page, null, "Cookie", at).body).getJSONObject("data");
	}

	@Test
	public void loginChecksTheAdminUserAndPassword() throws Exception {
		Reply ok = login(TestServer.USER, TestServer.PWD);
		assertEquals(0, JSON.parseObject(ok.body).getIntValue("errcode"));
		assertNotNull(ok.cookie("at"));
		// A wrong password and an empty login must both fail with a message and set no at cookie.
		for (Reply bad : new Reply[] {login(TestServer.USER, "wrong"), login("", "")}) {
			JSONObject result = JSON.parseObject(bad.body);
			assertNotEquals(0, result.getIntValue("errcode"));
			assertTrue(result.getString("errmsg").length() > 0);
			assertEquals(null, bad.cookie("at"));
		}
		ServerConfiguration configuration = AppServerCore.inst().getServerConfiguration();
		configuration.setAdminUser(null);
		try {
			// With the admin user set to null, a login as the text "null" must still fail, so a
			// null setting never matches its string form.
			assertNotEquals(0, JSON.parseObject(login("null", TestServer.PWD).body).getIntValue("errcode"));
		} finally {
			// The configuration object is shared by the running server, so the user is put back in
			// finally.
			configuration.setAdminUser(TestServer.USER);
		}
	}

	@Test
	public void pagesRedirectToLoginWithoutValidAt() throws Exception {
		for (Reply reply : new Reply[] {TestServer.call("GET", "/_console/index", null),
				TestServer.call("GET", "/_console/action?act=/dev/echo1", null),
				TestServer.call("GET", "/_console/index", null, "Cookie", "at=made-up")}) {
			// No cookie, no cookie on the action page, and an invented at value must all get the
			// same redirect.
			assertEquals(302, reply.status);
			assertTrue(reply.header("Location").endsWith("/api/_console/login"));
		}
		// The login page itself is not guarded; otherwise the redirect would loop.
		assertEquals(200, TestServer.call("GET", "/_console/login", null).status);
	}

	@Test
	public void consoleAnswersUnderAContextPathWithoutItsSlash() throws Exception {
		ServerConfiguration configuration = AppServerCore.inst().getServerConfiguration();
		int port = TestServer.freePort();
		WebAppServer server = new WebAppServer("shop-api", port);
		try {
			server.start();
			Reply reply = TestServer.call(port, "/shop-api", "GET", "/_console/login", null);
			assertEquals(200, reply.status);
			// The context path "shop-api" was given without its leading slash, yet links come out
			// as /shop-api/..., so the slash is added.
			assertTrue(reply.body.contains("href=\"/shop-api/plugin/bootstrap/css/bootstrap.min.css\""));
		} finally {
			server.stop();
			AppServerCore.inst().setServerConfiguration(configuration);
		}
	}

	@Test
	public void indexShowsCardsSidebarAndHeader() throws Exception {
		// Makes at least one counted request; the ServerStat getters are read only after the page
		// has been fetched.
		TestServer.call("GET", "/test/echo2?r1=a&r2=b", null);
		ServerStat stat = AppServerCore.inst().getServerStat();
		Reply reply = TestServer.call("GET", "/_console/index", null, "Cookie", at());
		assertEquals(200, reply.status);
		assertTrue(reply.body.contains("id=\"duration\">" + stat.getCtime() + "<"));
		assertTrue(reply.body.contains(">" + stat.getTotal() + "</p>"));
		assertTrue(reply.body.contains("<a href=\"action?act=/dev/echo1\">开发接口1</a>"));
		assertTrue(reply.body.contains("id=\"logoutBtn\""));
		assertTrue(reply.body.contains("/api/plugin/jquery/jquery-3.5.1.js"));
	}

	@Test
	public void actionPageDocumentsAndTestsTheAction() throws Exception {
		String at = at();
		Reply reply = TestServer.call("GET", "/_console/action?act=/dev/echo1", null, "Cookie", at);
		assertEquals(200, reply.status);
		assertTrue(reply.body.contains("<span class=\"label label-warning\">ALL</span>"));
		assertTrue(reply.body.contains("id=\"url\">/api/dev/echo1</span>"));
		// A required header parameter is shown as an input named HEAD_ plus its name, marked
		// required.
		assertTrue(reply.body.contains("name=\"HEAD_token\" placeholder=\"必选\" required"));
		assertTrue(reply.body.contains("<li class=\"active\"><a href=\"action?act=/dev/echo1\">"));
		Reply echo6 = TestServer.call("GET", "/_console/action?act=/dev/echo6", null, "Cookie", at);
		assertEquals(200, echo6.status);
		assertTrue(echo6.body.contains("\"data\":{"));
		Reply tree = TestServer.call("GET", "/_console/action?act=/fixture/tree", null, "Cookie", at);
		assertEquals(200, tree.status);
		// The node sheet refers to itself through children, so the sample must stop expanding;
		// after removing whitespace, the nested node shows only an empty name.
		assertTrue(tree.body.replaceAll("\\s", "").contains("\"children\":[{\"name\":\"\"}]"));
	}

	@Test
	public void statisticsArePagedWithCounts() throws Exception {
		String at = at();
		// Calls every action once with token and r1/r2, so each one gets a statistics row. ALL
		// actions are sent as GET.
		for (Action action : AppServerCore.inst().getActionMappings().getActions()) {
			RequestMethod method = action.getAnno().method();
			TestServer.call(method == RequestMethod.ALL ? "GET" : method.name(),
					action.getRes().value() + action.getAnno().value() + "?r1=a&r2=b", null, "token", "t");
		}
		JSONObject page0 = stat(at, "rstat?pageNo=0");
		JSONObject page1 = stat(at, "rstat?pageNo=1");
		int total = AppServerCore.inst().getActionMappings().getActions().size();
		// totalPage rounds up: 17 actions gives (17 + 9) / 10 = 2. The next two checks assume
		// between 11 and 20 actions.
		assertEquals((total + 9) / 10, page0.getIntValue("totalPage"));
		assertEquals(10, page0.getJSONArray("list").size());
		assertEquals(total - 10, page1.getJSONArray("list").size());
		// count returns 0 for an absent name, so the check needs /dev/echo4 to be listed on the
		// first rstat page.
		long before = count(page0.getJSONArray("list"), "/dev/echo4");
		TestServer.call("GET", "/dev/echo4?r1=a&r2=b", null);
		TestServer.call("GET", "/dev/echo4?r1=a&r2=b", null);
		assertEquals(before + 2, count(stat(at, "rstat?pageNo=0").getJSONArray("list"), "/dev/echo4"));
		JSONArray perform = stat(at, "pstat?pageNo=0").getJSONArray("list");
		assertEquals("开发接口1", perform.getJSONObject(0).getString("desc"));
		JSONArray perform1 = stat(at, "pstat?pageNo=1").getJSONArray("list");
		// /fixture/run sleeps 30 ms, so its value reaches 25 on whichever pstat page it lands; the
		// other page contributes 0.
		assertTrue(count(perform1, "/fixture/run") + count(perform, "/fixture/run") >= 25);
	}

	/**
	 * Linear search returning the value of the first row with that name, or 0.
	 */
	private static long count(JSONArray list, String name) {
		for (int i = 0; i < list.size(); i++) {
			if (list.getJSONObject(i).getString("name").equals(name)) {
				return list.getJSONObject(i).getLongValue("value");
			}
		}
		return 0;
	}

	@Test
	public void logoutRemovesTheAtCookie() throws Exception {
		Reply reply = TestServer.call("GET", "/_console/doLogout", null, "Cookie", at());
		assertEquals(0, JSON.parseObject(reply.body).getIntValue("errcode"));
		// The at cookie comes back empty, possibly as "", with Max-Age=0, which tells the browser
		// to delete it.
		assertTrue(reply.header("Set-Cookie").matches("at=\"?\"?;.*Max-Age=0.*"));
	}

	@Test
	public void dailyAndMonthlyCountsStartAgain() {
		// A one-element array lets the anonymous subclass report a day the test can change
		// afterwards.
		final String[] day = {"20261130"};
		ServerStat stat = new ServerStat() {
			@Override
			protected String today() {
				return day[0];
			}
		};
		stat.succ("/a", 1);
		stat.fail("/a", 5, new Exception());
		// One success and one failure both count, giving 2 daily, 2 monthly and 2 total.
		assertEquals("2 2 2", stat.getDaily() + " " + stat.getMonthly() + " " + stat.getTotal());
		// The first change moves into a new month and the second to the next day of that month.
		// After them the counts are 0 today, 1 this month and 3 in total.
		day[0] = "20261201";
		stat.succ("/a", 3);
		day[0] = "20261202";
		assertEquals("0 1 3", stat.getDaily() + " " + stat.getMonthly() + " " + stat.getTotal());
		assertEquals(3, stat.getActionStatistics().get(0).getExecCount());
		// Failures enter the average: (1 + 5 + 3) / 3 = 3 ms over three runs.
		assertEquals(3, stat.getActionStatistics().get(0).getAvgMillis());
	}
}
