package com.tornedor.web.appserver.core.console;

import com.tornedor.web.appserver.core.ActionStatistics;

/**
 * Performance table of the index page: as the request table, with each action's average
 * duration in ms as value.
 */
public class PstatHandler extends RstatHandler {

	@Override
	protected long value(ActionStatistics stat) {
		// Average in ms. Overriding only value reuses the paging and the login check.
		return stat.getAvgMillis();
	}
}
