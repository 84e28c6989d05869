package com.tornedor.web.appserver.interceptor;

import com.tornedor.web.appserver.Interceptor;
import com.tornedor.web.appserver.annotation.RequestMethod;
import com.tornedor.web.appserver.core.ActionContext;
import com.tornedor.web.appserver.core.ActionInvocation;

import javax.servlet.http.HttpServletResponse;

/**
 * Lets pages of other origins call the actions. A preflight OPTIONS request is answered with the
 * headers alone; the action does not run.
 */
public class CorsInterceptor implements Interceptor {

	@Override
	public void intercept(ActionInvocation invocation) throws Exception {
		ActionContext context = ActionContext.getContext();
		HttpServletResponse response = context.getResponse();
		// The headers are set before the OPTIONS check, so the preflight answer carries them too.
		response.setHeader("Access-Control-Allow-Origin", "*");
		response.setHeader("Access-Control-Allow-Methods", "GET, POST, PUT, PATCH, DELETE, OPTIONS");
		response.setHeader("Access-Control-Allow-Headers", "*");
		// This ends the chain for OPTIONS, so later interceptors and the action never run. Place
		// it before any interceptor that must not see preflight requests.
		if (RequestMethod.OPTIONS.name().equals(context.getRequest().getMethod())) {
			return;
		}
		invocation.invoke();
	}
}
