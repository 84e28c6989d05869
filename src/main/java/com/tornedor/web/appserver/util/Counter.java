/*
 * Counts upward from zero; inc holds the instance lock for each increment.
 */
package com.tornedor.web.appserver.util;

/**
 * 计数器
 */
public class Counter {
	private Integer num = 0;

	public synchronized void inc() {
		num = num + 1;
	}

	public Integer getNum() {
		return num;
	}

}
