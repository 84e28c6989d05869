/*
 * Declares an annotation pairing an error code with its cause text.
 */
package com.tornedor.web.appserver.annotation;

public @interface Error {
	String code();
	String cause();
}
