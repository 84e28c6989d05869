/*
 * Lists the value kinds a parameter may take: string, integer, decimal.
 */
package com.tornedor.web.appserver.annotation;

public enum ParamType {
	STRING,
	INTEGER,
	DECIMAL
}
