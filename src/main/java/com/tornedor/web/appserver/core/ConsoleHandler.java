package com.tornedor.web.appserver.core;

import com.tornedor.web.appserver.Result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the console pages under "/_console/". One handler is made for each request. The admin
 * is logged in while the "at" cookie holds a value that a login gave out.
 */
public abstract class ConsoleHandler {

	private static final String AT = "at";
	/**
	 * Static so that every per-request handler sees the same set, and concurrent because requests
	 * run on many threads. Kept only in memory, so a restart ends every login.
	 */
	private static final Set<String> ats = ConcurrentHashMap.newKeySet();

	/**
	 * Sidebar: the dashboard, then a menu for each controller with a link for each action. The two
	 * %s slots take the dashboard's active class and the menus.
	 */
	private static final String aside_pattern = ""
			+ "<aside class=\"lyear-layout-sidebar\">"
			+ "    <div class=\"sidebar-header\">"
			+ "        <a href=\"index\"><img src=\"##contextPath##/dist/img/logo.png\"></a>"
			+ "    </div>"
			+ "    <div class=\"lyear-layout-sidebar-scroll\">"
			+ "        <nav class=\"sidebar-main\">"
			+ "            <ul class=\"nav nav-drawer\">"
			+ "                <li class=\"nav-item%s\"><a href=\"index\"><i class=\"mdi mdi-home\"></i> 后台首页</a></li>"
			+ "%s"
			+ "            </ul>"
			+ "        </nav>"
			+ "    </div>"
			+ "</aside>";

	private static final String menu_pattern = ""
			+ "<li class=\"nav-item nav-item-has-subnav open\">"
			+ "    <a href=\"javascript:void(0)\"><i class=\"mdi mdi-format-list-bulleted\"></i> %s</a>"
			+ "    <ul class=\"nav nav-subnav\">%s</ul>"
			+ "</li>";

	/**
	 * Slots: the active class attribute, the route passed as act, and the action's description.
	 */
	private static final String item_pattern = "<li%s><a href=\"action?act=%s\">%s</a></li>";

	/**
	 * Top bar with the page's title and the logout button that the pages' scripts bind.
	 */
	private static final String header_pattern = ""
			+ "<header class=\"lyear-layout-header\">"
			+ "    <nav class=\"navbar navbar-default\">"
			+ "        <div class=\"topbar\">"
			+ "            <div class=\"topbar-left\">"
			+ "                <span class=\"navbar-page-title\">%s</span>"
			+ "            </div>"
			+ "            <div class=\"topbar-right\">"
			+ "                <button id=\"logoutBtn\" class=\"btn btn-default\" type=\"button\"><i class=\"mdi mdi-logout-variant\"></i> 退出登录</button>"
			+ "            </div>"
			+ "        </div>"
			+ "    </nav>"
			+ "</header>";

	/**
	 * Set by handle for each request, which is why each request gets a new handler.
	 */
	protected HttpServletRequest request;
	protected HttpServletResponse response;

	public void handle(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
		doHandle();
	}

	protected abstract void doHandle();

	/**
	 * True if any "at" cookie holds a value that was given out. getCookies returns null when the
	 * request has no cookies.
	 */
	protected boolean checkAt() {
		if (request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				if (AT.equals(cookie.getName()) && ats.contains(cookie.getValue())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Gives out a new "at" value and sets it in the cookie.
	 */
	protected void newAt() {
		String at = UUID.randomUUID().toString();
		// Added to the set before the cookie is sent, so the next request is already recognized.
		ats.add(at);
		Cookie cookie = new Cookie(AT, at);
		// The path is "/api/" for context "/api", so the cookie is sent only under the context.
		cookie.setPath(getContextPath() + "/");
		// HttpOnly keeps page scripts from reading the value.
		cookie.setHttpOnly(true);
		response.addCookie(cookie);
	}

	protected void removeCookie(String name) {
		Cookie cookie = new Cookie(name, "");
		cookie.setPath(getContextPath() + "/");
		// Max age 0 makes the browser delete the cookie. The path must match the one newAt set, or
		// a different cookie is targeted.
		cookie.setMaxAge(0);
		response.addCookie(cookie);
	}

	protected void renderHtml(String html) {
		AppServerCore.inst().getRenderFactory().getStringRender(html).setContext(request, response).render();
	}

	protected void renderJson(Result result) {
		AppServerCore.inst().getRenderFactory().getJsonRender(result).setContext(request, response).render();
	}

	/**
	 * @param url 相对于上下文路径, e.g. "_console/login"
	 */
	protected void renderRedirect(String url) {
		// "_console/login" under context "/api" redirects to "/api/_console/login".
		AppServerCore.inst().getRenderFactory().getRedirectRender(getContextPath() + "/" + url).setContext(request, response).render();
	}

	protected String getString(String name) {
		return request.getParameter(name);
	}

	protected String getContextPath() {
		return request.getContextPath();
	}

	protected Action getAction(String act) {
		return AppServerCore.inst().getActionMappings().find(act);
	}

	/**
	 * @param current 当前action, null on the dashboard
	 */
	protected String aside(Action current) {
		// Controllers appear in the order of their first route, and actions within each controller
		// in route order.
		Map<Class<?>, List<Action>> controllers = new LinkedHashMap<>();
		for (Action action : AppServerCore.inst().getActionMappings().getActions()) {
			controllers.computeIfAbsent(action.getClazz(), c -> new ArrayList<>()).add(action);
		}
		StringBuilder menus = new StringBuilder();
		for (List<Action> actions : controllers.values()) {
			StringBuilder items = new StringBuilder();
			for (Action action : actions) {
				// Identity comparison is enough because the mapping holds one Action per route.
				// current must come from that same mapping.
				items.append(String.format(item_pattern, action == current ? " class=\"active\"" : "",
						action.getRes().value() + action.getAnno().value(), action.getAnno().desc()));
			}
			// The menu title comes from the first action's controller. Every list holds at least
			// one action.
			menus.append(String.format(menu_pattern, actions.get(0).getRes().desc(), items));
		}
		// The dashboard is marked active only when no action is current.
		return String.format(aside_pattern, current == null ? " active" : "", menus);
	}

	protected String header(Action current) {
		return String.format(header_pattern, current == null ? "后台首页" : current.getAnno().desc());
	}
}
