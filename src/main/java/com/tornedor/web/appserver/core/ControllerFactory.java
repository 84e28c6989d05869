package com.tornedor.web.appserver.core;

import com.tornedor.web.appserver.AbstractController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the controllers that actions run on: one instance of each controller class. Override
 * getController and hand it to WebAppServer.setControllerFactory to make them otherwise.
 */
public class ControllerFactory {

	private static final Logger logger = LoggerFactory.getLogger(ControllerFactory.class);

	/**
	 * One instance per class, shared by all threads, so controllers must not keep request state in
	 * fields.
	 */
	private final Map<Class<?>, AbstractController> controllers = new ConcurrentHashMap<>();

	/**
	 * Returns null when the class cannot be made into a controller.
	 */
	public AbstractController getController(Class<?> clazz) {
		// computeIfAbsent stores nothing for a null result, so a failing class is tried again, and
		// logged again, on each call.
		return controllers.computeIfAbsent(clazz, c -> {
			try {
				// Requires an accessible no-argument constructor.
				return (AbstractController) c.newInstance();
			} catch (Exception e) {
				logger.error("", e);
				return null;
			}
		});
	}
}
