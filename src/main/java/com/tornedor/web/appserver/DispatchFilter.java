/*
 * Servlet filter that routes each request by its path with the context path cut off. Console names
 * are bound to handler classes once in init, and a fresh handler instance is made for every
 * console request, so handlers keep no state between requests. Other paths go to the servlet
 * context's static files when one exists there, else to one shared action dispatcher. IOException
 * and ServletException pass through unchanged, and any other failure, including a handler that
 * cannot be instantiated, is rethrown wrapped in a ServletException.
 */
package com.tornedor.web.appserver;

import com.tornedor.web.appserver.core.AppServerCore;
import com.tornedor.web.appserver.core.ConsoleHandler;
import com.tornedor.web.appserver.core.Dispatcher;
import com.tornedor.web.appserver.core.console.ActionHandler;
import com.tornedor.web.appserver.core.console.AdminLoginHandler;
import com.tornedor.web.appserver.core.console.AdminLogoutHandler;
import com.tornedor.web.appserver.core.console.IndexHandler;
import com.tornedor.web.appserver.core.console.LoginHandler;
import com.tornedor.web.appserver.core.console.PstatHandler;
import com.tornedor.web.appserver.core.console.RstatHandler;
import com.tornedor.web.appserver.core.dispatch.ActionDispatcher;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends each request to a console page under "/_console/", to a static file that the resource
 * manager holds, or else to the action dispatcher, which answers 404 for an unknown route.
 */
public class DispatchFilter implements Filter {

	private static final String CONSOLE = "/_console/";

	/**
	 * Keyed by the text after "/_console/", e.g. "rstat" for "/_console/rstat"; filled only in
	 * init and read afterwards.
	 */
	private final Map<String, Class<? extends ConsoleHandler>> handlers = new HashMap<>();
	/**
	 * One dispatcher instance serves every request on every thread.
	 */
	private final Dispatcher dispatcher = new ActionDispatcher();

	@Override
	public void init(FilterConfig filterConfig) {
		// The render factory gets the servlet context before any page is rendered, since the
		// console handlers render through it.
		AppServerCore.inst().getRenderFactory().init(filterConfig.getServletContext());
		handlers.put("login", LoginHandler.class);
		handlers.put("doLogin", AdminLoginHandler.class);
		handlers.put("index", IndexHandler.class);
		handlers.put("action", ActionHandler.class);
		handlers.put("doLogout", AdminLogoutHandler.class);
		handlers.put("rstat", RstatHandler.class);
		handlers.put("pstat", PstatHandler.class);
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		// Example: context path "/api" and URI "/api/_console/rstat" give "/_console/rstat"; the
		// URI excludes the query string.
		String path = request.getRequestURI().substring(request.getContextPath().length());
		try {
			if (path.startsWith(CONSOLE)) {
				// A bare "/_console/" gives the key "", which is not registered and so gets the
				// 404 page.
				Class<? extends ConsoleHandler> handler = handlers.get(path.substring(CONSOLE.length()));
				if (handler == null) {
					AppServerCore.inst().getRenderFactory().getErrorRender(404).setContext(request, response).render();
				} else {
					// newInstance needs an accessible no-argument constructor; if it fails, the
					// exception is wrapped below.
					handler.newInstance().handle(request, response);
				}
			} else if (path.startsWith("/") && request.getServletContext().getResource(path) != null) {
				// A non-null URL from the servlet context means a file exists at that path, so the
				// rest of the chain serves it and no action runs.
				chain.doFilter(request, response);
			} else {
				dispatcher.dispatch(request, response);
			}
		} catch (IOException | ServletException e) {
			throw e;
		} catch (Exception e) {
			// Wrapping keeps doFilter within the exceptions the Filter interface allows.
			throw new ServletException(e);
		}
	}

	@Override
	public void destroy() {
	}
}
