package com.tornedor.web.appserver.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>declare Response Property</p>
 * name, Property name
 * desc, Description information
 * type, Value type
 * sheet, Name of the Sheet that describes an OBJECT or LIST property
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
	String name();
	String desc();
	PropType type();
	/**
	 * Must equal some Sheet's name for OBJECT or LIST. Left as the empty default for the other
	 * types.
	 */
	String sheet() default "";
}
