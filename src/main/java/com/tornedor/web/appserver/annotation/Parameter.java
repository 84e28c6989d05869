package com.tornedor.web.appserver.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>declare Request Header or Request Parameter</p>
 * name, Parameter name
 * desc, Description information
 * type, Value type, default is ParamType.STRING
 * required, Whether the dispatcher rejects a request without it
 * defaultValue, Default value shown in the documentation
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Parameter {
	String name();
	String desc();
	ParamType type() default ParamType.STRING;
	/**
	 * With false, an absent parameter reaches the action, where getString returns null.
	 */
	boolean required() default false;
	String defaultValue() default "";
}
