package com.tornedor.web.appserver.core;

import com.tornedor.web.appserver.annotation.Controller;
import com.tornedor.web.appserver.annotation.RequestMapping;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.reflections.Reflections;

/**
 * The actions of the @Controller classes under the given packages, by route: controller value
 * plus mapping value, e.g. "/dev" + "/echo1".
 */
public class ActionMappings {
	/**
	 * A TreeMap keeps routes sorted, which gives getActions and the console menus their order.
	 */
	private final Map<String, Action> actions = new TreeMap<>();

	public ActionMappings(String... packages) {
		// No packages means no actions. This is the empty mapping that AppServerCore starts with.
		if (packages.length == 0) {
			return;
		}
		for (Class<?> clazz : new Reflections((Object[]) packages).getTypesAnnotatedWith(Controller.class)) {
			Controller res = clazz.getAnnotation(Controller.class);
			// getMethods includes inherited public methods. When two methods map to the same
			// route, only one of them is kept, and which one is not fixed.
			for (Method method : clazz.getMethods()) {
				RequestMapping anno = method.getAnnotation(RequestMapping.class);
				if (anno != null) {
					// Parts join as written, so a prefix and suffix without a slash between them
					// run together.
					actions.put(res.value() + anno.value(), new Action(res, anno, clazz, method));
				}
			}
		}
	}

	public Action find(String route) {
		return actions.get(route);
	}

	/**
	 * All actions, in the order of their routes.
	 */
	public Collection<Action> getActions() {
		return actions.values();
	}
}
