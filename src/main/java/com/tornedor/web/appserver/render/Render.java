/*
 * Base of every render. It holds the request and response to write to, taken from the current
 * thread's ActionContext when the render is constructed, and a helper that writes a text body.
 * Subclasses implement render; setContext can replace both targets first and returns this, so the
 * two calls chain.
 */
package com.tornedor.web.appserver.render;

import com.tornedor.web.appserver.AppServerException;
import com.tornedor.web.appserver.core.ActionContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes an answer. A render made on a request's thread writes to that request's response unless
 * setContext gives another.
 */
public abstract class Render {

	protected HttpServletRequest request;
	protected HttpServletResponse response;

	public Render() {
		ActionContext context = ActionContext.getContext();
		// With no ActionContext on the thread, both fields stay null, so setContext has to supply
		// them before render.
		if (context != null) {
			request = context.getRequest();
			response = context.getResponse();
		}
	}

	public Render setContext(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
		// Returning this allows setContext(request, response).render().
		return this;
	}

	public abstract void render();

	protected void write(String contentType, String text) {
		try {
			// The content type, with its charset, is set before getWriter, because a servlet
			// writer takes its encoding when it is obtained.
			response.setContentType(contentType);
			response.getWriter().write(text);
		} catch (IOException e) {
			throw new AppServerException(e);
		}
	}
}
