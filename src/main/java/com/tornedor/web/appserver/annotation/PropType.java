package com.tornedor.web.appserver.annotation;

/**
 * Value types that a declared response property may have.
 */
public enum PropType {
	STRING,
	INTEGER,
	DECIMAL,
	DATE,
	/**
	 * OBJECT and LIST are the types whose structure a Sheet describes.
	 */
	OBJECT,
	LIST
}
