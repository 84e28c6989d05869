package com.tornedor.web.appserver.core.console;

import com.tornedor.web.appserver.Result;
import com.tornedor.web.appserver.core.AppServerCore;
import com.tornedor.web.appserver.core.ConsoleHandler;
import com.tornedor.web.appserver.core.ServerConfiguration;

/**
 * Checks the user and pwd the login page posts against the configured admin. With no admin user
 * configured no login succeeds.
 */
public class AdminLoginHandler extends ConsoleHandler {

	@Override
	protected void doHandle() {
		ServerConfiguration configuration = AppServerCore.inst().getServerConfiguration();
		String user = getString("user");
		String pwd = getString("pwd");
		// Null or empty input gets a 400 before any comparison.
		if (isEmpty(user) || isEmpty(pwd)) {
			renderJson(Result.error(400, "用户名和密码必选"));
			return;
		}
		// user.equals(null) is false, so with no configured admin every login fails.
		if (!user.equals(configuration.getAdminUser()) || !pwd.equals(configuration.getAdminPwd())) {
			renderJson(Result.error(401, "用户名或密码错误"));
			return;
		}
		// Only a full match gives out an "at" value.
		newAt();
		renderJson(Result.success());
	}

	private boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}
}
