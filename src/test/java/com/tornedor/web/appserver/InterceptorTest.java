/*
 * Tests the pieces around action execution on the shared server: a global interceptor, a
 * per-action interceptor, timing statistics, CORS answers, context listener callbacks and a
 * replaceable ControllerFactory. The global interceptor added in start stays on the shared server,
 * so other test classes' requests pass through it too. It only acts on requests that carry the
 * header "stop".
 */
package com.tornedor.web.appserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.tornedor.web.appserver.TestServer.Reply;
import com.tornedor.web.appserver.core.ActionContext;
import com.tornedor.web.appserver.core.ActionStatistics;
import com.tornedor.web.appserver.core.AppServerCore;
import com.tornedor.web.appserver.core.ControllerFactory;
import com.tornedor.web.appserver.core.ServerConfiguration;
import com.tornedor.web.controller.FixtureController;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class InterceptorTest {

	private static WebAppServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start();
		// Stops every action that carries the header "stop".
		server.addInterceptor(invocation -> {
			if (ActionContext.getContext().getHeader("stop") != null) {
				// Answers 403 and skips invocation.invoke(), so the action never runs.
				AppServerCore.inst().getRenderFactory().getJsonRender(Result.error(403, "stopped")).render();
			} else {
				invocation.invoke();
			}
		});
	}

	private static int errcode(Reply reply) {
		return JSON.parseObject(reply.body).getIntValue("errcode");
	}

	@Test
	public void globalInterceptorCanStopAnAction() throws Exception {
		// runs is a static counter over the whole JVM, so the test compares it with its value
		// before the calls.
		int runs = FixtureController.runs;
		assertEquals(403, errcode(TestServer.call("GET", "/fixture/run", null, "stop", "1")));
		assertEquals(runs, FixtureController.runs);
		assertEquals(0, errcode(TestServer.call("GET", "/fixture/run", null)));
		assertEquals(runs + 1, FixtureController.runs);
	}

	@Test
	public void namedInterceptorWrapsItsActionAloneAndIsMadeOnce() throws Exception {
		assertEquals(401, errcode(TestServer.call("GET", "/fixture/guarded", null)));
		assertEquals(0, errcode(TestServer.call("GET", "/fixture/guarded?pass=1", null)));
		assertEquals(0, errcode(TestServer.call("GET", "/fixture/run", null)));
		// The Guard interceptor is built once and reused; the count is static, so any earlier
		// construction would also show here.
		assertEquals(1, FixtureController.Guard.instances);
	}

	@Test
	public void statisticsHaveTheActionsDuration() throws Exception {
		TestServer.call("GET", "/fixture/run", null);
		for (ActionStatistics stat : AppServerCore.inst().getServerStat().getActionStatistics()) {
			if (stat.getActionName().equals("/fixture/run")) {
				// The action sleeps 30 ms; the bound of 25 leaves room for timer coarseness.
				assertTrue(stat.getAvgMillis() >= 25);
				return;
			}
		}
		throw new AssertionError("/fixture/run has no statistics");
	}

	@Test
	public void corsHeadersAndPreflightWithoutRequiredHeader() throws Exception {
		Reply reply = TestServer.call("GET", "/test/echo2?r1=a&r2=b", null, "Origin", "http://other.test");
		assertEquals("*", reply.header("Access-Control-Allow-Origin"));
		Reply preflight = TestServer.call("OPTIONS", "/dev/echo1", null, "Origin", "http://other.test",
				"Access-Control-Request-Method", "GET", "Access-Control-Request-Headers", "token");
		assertEquals(200, preflight.status);
		// A preflight lacks the required token header, yet it is answered 200 with an empty body
		// instead of the parameter error.
		assertEquals("", preflight.body);
		assertEquals("*", preflight.header("Access-Control-Allow-Origin"));
		assertTrue(preflight.header("Access-Control-Allow-Methods").contains("GET"));
		assertNotNull(preflight.header("Access-Control-Allow-Headers"));
	}

	@Test
	public void contextListenerIsToldOfStartAndStop() throws Exception {
		final List<String> calls = new ArrayList<>();
		// A separate server, so the listener sees a full start and stop without affecting the
		// shared one.
		WebAppServer server = new WebAppServer("/api", TestServer.freePort());
		server.setAdminUser(TestServer.USER);
		server.setAdminPwd(TestServer.PWD);
		server.setContextListener(new ContextListener() {
			@Override
			public void initialize(ServerConfiguration configuration) {
				calls.add("initialize " + configuration.getContextPath());
			}

			@Override
			public void destory(ServerConfiguration configuration) {
				calls.add("destory " + configuration.getContextPath());
			}
		});
		server.start();
		// After start, only initialize has been called.
		assertEquals(1, calls.size());
		server.stop();
		assertEquals("[initialize /api, destory /api]", calls.toString());
	}

	@Test
	public void controllerFactoryMakesTheControllers() throws Exception {
		final List<Class<?>> made = new ArrayList<>();
		// One controller instance is returned for whatever class is asked for.
		final AbstractController controller = new FixtureController();
		server.setControllerFactory(new ControllerFactory() {
			@Override
			public AbstractController getController(Class<?> clazz) {
				made.add(clazz);
				return controller;
			}
		});
		try {
			assertEquals(0, errcode(TestServer.call("GET", "/fixture/run", null)));
			// One request asks the factory once, passing the controller's class.
			assertEquals(1, made.size());
			assertSame(FixtureController.class, made.get(0));
		} finally {
			// The default factory is put back so later tests get normally built controllers.
			server.setControllerFactory(new ControllerFactory());
		}
	}
}
