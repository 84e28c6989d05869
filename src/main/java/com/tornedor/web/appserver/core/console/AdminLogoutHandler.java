/*
 * Calls removeCookie with "at", then renders Result.success() as a JSON reply; nothing else is
 * read or checked.
 */
package com.tornedor.web.appserver.core.console;

import com.tornedor.web.appserver.Result;
import com.tornedor.web.appserver.core.ConsoleHandler;

public class AdminLogoutHandler extends ConsoleHandler {

	@Override
	protected void doHandle() {
		removeCookie("at");
		renderJson(Result.success());
	}

}
