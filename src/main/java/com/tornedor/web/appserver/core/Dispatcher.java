/*
 * Handles requests that DispatchFilter matches to neither a console page nor a static file.
 */
package com.tornedor.web.appserver.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Dispatcher {

	void dispatch(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
