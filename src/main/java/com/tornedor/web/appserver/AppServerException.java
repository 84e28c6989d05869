/*
 * Unchecked exception that wraps a cause, such as a failed reflective interceptor creation.
 */
package com.tornedor.web.appserver;

public class AppServerException extends RuntimeException {

	public AppServerException(Throwable cause) {
		super(cause);
	}
}
