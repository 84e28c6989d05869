package com.tornedor.web.appserver.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>There are nine Attributes</p>
 * value, Action Uri path
 * desc, Description information
 * method, Http request method, default is RequestMethod.GET
 * header, declare Request Header
 * request, declare Request Parameters
 * response, declare Response Property
 * sheets, declare Excel Sheet
 * errors, declare API exceptions
 * interceptor, specified interceptors
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Documented
public @interface RequestMapping {
	// Only value and desc are required, and method defaults to GET.
	String value();
	String desc();
	
	RequestMethod method() default RequestMethod.GET;
	
	// Each declaration list defaults to empty, so an action with none of them needs no extra
	// attributes.
	Parameter[] header() default {};
	Parameter[] request() default {};
	Property[] response() default {};
	Sheet[] sheets() default {};
	Error[] errors() default {};
	
	/**
	 * specified interceptor class.
	 */
	String[] interceptor() default {};
}
