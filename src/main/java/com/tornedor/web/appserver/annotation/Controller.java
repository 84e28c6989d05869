package com.tornedor.web.appserver.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * <p>There are two Attributes</p>
 * value, Controller Uri
 * desc, Description information
 *
 */

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Controller {
	/**
	 * Both attributes have no default, so every annotated controller must supply them.
	 */
	String value();
	String desc();
}
