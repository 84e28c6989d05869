package com.tornedor.web.appserver;

import com.tornedor.web.appserver.core.ServerConfiguration;

/**
 * Told when the server has started and when it stops.
 */
public interface ContextListener {

	void initialize(ServerConfiguration configuration);

	/**
	 * Implementations must use this exact spelling, destory, to override it.
	 */
	void destory(ServerConfiguration configuration);
}
