package com.tornedor.web.appserver.annotation;

/**
 * HTTP Proto Request Method
 */
public enum RequestMethod {
	/**
	 * ALL is not an HTTP method and presumably matches any request method.
	 */
	ALL,
	GET,
	HEAD,
	POST,
	PUT,
	PATCH,
	DELETE,
	OPTIONS,
	TRACE
}
