/*
 * Immutable pairing of one controller method with its annotations, built by ActionMappings while
 * scanning and read back for routing, the console menus and the console statistics tables.
 */
package com.tornedor.web.appserver.core;

import com.tornedor.web.appserver.annotation.Controller;
import com.tornedor.web.appserver.annotation.RequestMapping;

import java.lang.reflect.Method;

/**
 * One mapped controller method: its controller's @Controller, its @RequestMapping, the class and
 * the method.
 */
public class Action {
	/**
	 * res.value() joined with anno.value() forms the route key, e.g. "/dev" + "/echo1".
	 */
	private final Controller res;
	private final RequestMapping anno;
	private final Class<?> clazz;
	/**
	 * Comes from clazz.getMethods(), so it is public and may be inherited.
	 */
	private final Method method;

	public Action(Controller res, RequestMapping anno, Class<?> clazz, Method method) {
		this.res = res;
		this.anno = anno;
		this.clazz = clazz;
		this.method = method;
	}

	public Controller getRes() {
		return res;
	}

	public RequestMapping getAnno() {
		return anno;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public Method getMethod() {
		return method;
	}
}
