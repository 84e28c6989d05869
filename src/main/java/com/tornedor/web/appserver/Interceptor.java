package com.tornedor.web.appserver;

import com.tornedor.web.appserver.core.ActionInvocation;

/**
 * Wraps an action: the action runs only if intercept calls invocation.invoke().
 */
public interface Interceptor {

	/**
	 * Returning without invoke() ends the request, so later interceptors and the action never run.
	 */
	void intercept(ActionInvocation invocation) throws Exception;
}
