/*
 * Answers the console's paged JSON table of action statistics once the admin cookie is checked.
 * The statistics list is a fresh copy in route order, and value() is the hook a subclass overrides
 * to choose the number shown.
 */
package com.tornedor.web.appserver.core.console;

import com.tornedor.web.appserver.Result;
import com.tornedor.web.appserver.core.Action;
import com.tornedor.web.appserver.core.ActionStatistics;
import com.tornedor.web.appserver.core.AppServerCore;
import com.tornedor.web.appserver.core.ConsoleHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request table of the index page: a page of the actions that have run, each as {name, desc,
 * value} with its count as value, and totalPage. pageNo starts at 0.
 */
public class RstatHandler extends ConsoleHandler {

	private static final int PAGE_SIZE = 10;

	@Override
	protected void doHandle() {
		if (!checkAt()) {
			renderJson(Result.error(401, "请先登录"));
			return;
		}
		List<ActionStatistics> stats = AppServerCore.inst().getServerStat().getActionStatistics();
		String pageNo = getString("pageNo");
		// Example: pageNo "2" gives from 20; a non-numeric pageNo throws NumberFormatException,
		// which DispatchFilter wraps.
		int from = (pageNo == null ? 0 : Integer.parseInt(pageNo)) * PAGE_SIZE;
		List<Map<String, Object>> list = new ArrayList<>();
		// With 23 stats and from 20 this yields items 20 to 22; a negative page such as -1 gives
		// from -10 and the bounds 0 and 0, so an empty list.
		for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, stats.size()); i++) {
			ActionStatistics stat = stats.get(i);
			// Statistics are kept by route, so a route with no current mapping yields null and an
			// empty desc.
			Action action = getAction(stat.getActionName());
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("name", stat.getActionName());
			item.put("desc", action == null ? "" : action.getAnno().desc());
			item.put("value", value(stat));
			list.add(item);
		}
		// Ceiling division: 23 stats give (23 + 9) / 10 = 3 pages, and 0 stats give 0.
		renderJson(Result.success().putData("list", list).putData("totalPage", (stats.size() + PAGE_SIZE - 1) / PAGE_SIZE));
	}

	protected long value(ActionStatistics stat) {
		return stat.getExecCount();
	}
}
