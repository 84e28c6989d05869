/*
 * A controller at /fixture whose actions give the tests fixed behaviour. It has a counted slow
 * action, one that throws, one wrapped by Guard, one whose response sheet refers to itself, and
 * one that renders a captcha with an optional code. The static volatile counters are read from
 * test threads after requests have run on server threads.
 */
package com.tornedor.web.controller;

import com.tornedor.web.appserver.AbstractController;
import com.tornedor.web.appserver.Interceptor;
import com.tornedor.web.appserver.Result;
import com.tornedor.web.appserver.annotation.Controller;
import com.tornedor.web.appserver.annotation.PropType;
import com.tornedor.web.appserver.annotation.Property;
import com.tornedor.web.appserver.annotation.RequestMapping;
import com.tornedor.web.appserver.annotation.RequestMethod;
import com.tornedor.web.appserver.annotation.Sheet;
import com.tornedor.web.appserver.core.ActionContext;
import com.tornedor.web.appserver.core.ActionInvocation;
import com.tornedor.web.appserver.core.AppServerCore;

/**
 * Actions the tests need beside the sample controllers.
 */
@Controller(value = "/fixture", desc = "测试夹具")
public class FixtureController extends AbstractController {
	/**
	 * Counts calls to run across the whole JVM; volatile so the test thread sees updates made on
	 * request threads.
	 */
	public static volatile int runs;

	@RequestMapping(value = "/run", desc = "计数", method = RequestMethod.ALL)
	public void run() throws InterruptedException {
		runs++;
		// The 30 ms sleep gives the action a measurable duration; the statistics tests expect an
		// average of at least 25 ms.
		Thread.sleep(30);
		renderJson(Result.success());
	}

	@RequestMapping(value = "/boom", desc = "异常")
	public void boom() {
		// The exception propagates to the framework, which answers errcode 500.
		throw new IllegalStateException("boom");
	}

	/**
	 * The interceptor is named by its binary class name, with $ before the nested class.
	 */
	@RequestMapping(value = "/guarded", desc = "拦截", interceptor = "com.tornedor.web.controller.FixtureController$Guard")
	public void guarded() {
		renderJson(Result.success());
	}

	/**
	 * The node sheet refers to itself through children, testing how the console stops on a
	 * recursive sheet.
	 */
	@RequestMapping(value = "/tree", desc = "树", response = @Property(name = "children", desc = "子节点", type = PropType.LIST, sheet = "node"),
			sheets = @Sheet(name = "node", props = {@Property(name = "name", desc = "名称", type = PropType.STRING),
					@Property(name = "children", desc = "子节点", type = PropType.LIST, sheet = "node")}))
	public void tree() {
		renderJson(Result.success());
	}

	@RequestMapping(value = "/captcha", desc = "验证码")
	public void captcha() {
		// Without a code parameter the factory draws a random code; otherwise the given one is
		// used.
		String code = getString("code");
		(code == null ? AppServerCore.inst().getRenderFactory().getCaptchaRender() : AppServerCore.inst().getRenderFactory().getCaptchaRender(code)).render();
	}

	/**
	 * Lets the action run only with the parameter "pass".
	 */
	public static class Guard implements Interceptor {
		/**
		 * Counts constructions; the interceptor test expects exactly one.
		 */
		public static volatile int instances;

		public Guard() {
			instances++;
		}

		@Override
		public void intercept(ActionInvocation invocation) throws Exception {
			if (ActionContext.getContext().getParam("pass") == null) {
				AppServerCore.inst().getRenderFactory().getJsonRender(Result.error(401, "guarded")).render();
				// The early return after rendering the 401 keeps the action from running.
				return;
			}
			invocation.invoke();
		}
	}
}
