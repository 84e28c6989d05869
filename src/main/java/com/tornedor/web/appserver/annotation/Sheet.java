package com.tornedor.web.appserver.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>declare the properties of an OBJECT or LIST response property</p>
 * name, Sheet name that Property.sheet refers to
 * props, Properties of the sheet
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Sheet {
	/**
	 * Property.sheet refers to this value, so renaming a sheet breaks those references.
	 */
	String name();
	Property[] props();
}
