/*
 * Supplies the stock renders. Each getter returns a new Render whose render() writes one kind of
 * answer: an error status, plain text, a JSON Result, an HTML string, a captcha image, a redirect,
 * or a NullRender. The anonymous renders capture their arguments as finals and take request and
 * response from the Render constructor, so they answer the request whose thread creates them. Text
 * defaults to UTF-8; JSON and HTML always declare UTF-8.
 */
package com.tornedor.web.appserver.render;

import com.alibaba.fastjson.JSON;
import com.tornedor.web.appserver.AppServerException;
import com.tornedor.web.appserver.Result;

import java.io.IOException;

import javax.servlet.ServletContext;

public class DefaultRenderFactory implements RenderFactory {

	/**
	 * Appended to content types as their charset parameter, which also sets the encoding of the
	 * response writer.
	 */
	private static final String UTF8 = "UTF-8";

	@Override
	public void init(ServletContext servletContext) {
		// 各渲染无需准备
	}

	@Override
	public Render getErrorRender(final int errorCode) {
		return new Render() {
			@Override
			public void render() {
				try {
					// Sends only a status and leaves the error page to the servlet container; I/O
					// failure is wrapped like every other render here.
					response.sendError(errorCode);
				} catch (IOException e) {
					throw new AppServerException(e);
				}
			}
		};
	}

	@Override
	public Render getTextRender(String text) {
		return getTextRender(text, UTF8);
	}

	@Override
	public Render getTextRender(final String text, final String charset) {
		return new Render() {
			@Override
			public void render() {
				write("text/plain;charset=" + charset, text);
			}
		};
	}

	@Override
	public Render getJsonRender() {
		// With no argument, the answer is the JSON of Result.success().
		return getJsonRender(Result.success());
	}

	@Override
	public Render getJsonRender(final Result result) {
		return new Render() {
			@Override
			public void render() {
				// The Result is serialized with fastjson when render runs, not when the render is
				// made, so changes made to it in between are sent.
				write("application/json;charset=" + UTF8, JSON.toJSONString(result));
			}
		};
	}

	@Override
	public Render getStringRender(final String str) {
		return new Render() {
			@Override
			public void render() {
				// The string is sent unchanged as HTML; nothing here escapes it.
				write("text/html;charset=" + UTF8, str);
			}
		};
	}

	@Override
	public Render getCaptchaRender() {
		// Null makes CaptchaRender draw a random four-character code.
		return new CaptchaRender(null);
	}

	@Override
	public Render getCaptchaRender(String code) {
		return new CaptchaRender(code);
	}

	@Override
	public Render getRedirectRender(final String url) {
		return new Render() {
			@Override
			public void render() {
				try {
					// The container resolves a relative url against the request and answers with a
					// 302.
					response.sendRedirect(url);
				} catch (IOException e) {
					throw new AppServerException(e);
				}
			}
		};
	}

	@Override
	public Render getNullRender() {
		return new NullRender();
	}
}
