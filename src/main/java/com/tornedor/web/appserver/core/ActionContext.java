/*
 * Per-request state kept in a ThreadLocal: request, response, configuration, matched action and
 * timing. getContext returns null on a thread where setContext has not been called, so
 * AbstractController.getString and CorsInterceptor work only while a context is set.
 * ActionInvocation writes startMillis on its first invoke and endMillis after each step, so
 * endMillis minus startMillis spans the whole interceptor chain.
 */
package com.tornedor.web.appserver.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The context of the request on this thread.
 */
public class ActionContext {
	/**
	 * Each thread sees only the context it set itself.
	 */
	private static final ThreadLocal<ActionContext> context = new ThreadLocal<>();

	private ServerConfiguration configuration;
	private HttpServletRequest request;
	private HttpServletResponse response;
	private Action action;
	private long startMillis;
	/**
	 * Rewritten after every interceptor step; only the value after the outermost step covers the
	 * full run.
	 */
	private long endMillis;

	public static ActionContext getContext() {
		return context.get();
	}

	public static void setContext(ActionContext actionContext) {
		context.set(actionContext);
	}

	/**
	 * Throws NullPointerException if no request has been set on this context.
	 */
	public String getHeader(String name) {
		return request.getHeader(name);
	}

	public String getParam(String name) {
		return request.getParameter(name);
	}

	public ServerConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(ServerConfiguration configuration) {
		this.configuration = configuration;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public long getStartMillis() {
		return startMillis;
	}

	public void setStartMillis(long startMillis) {
		this.startMillis = startMillis;
	}

	public long getEndMillis() {
		return endMillis;
	}

	public void setEndMillis(long endMillis) {
		this.endMillis = endMillis;
	}
}
