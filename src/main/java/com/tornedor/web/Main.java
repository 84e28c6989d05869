package com.tornedor.web;

import com.tornedor.web.appserver.WebAppServer;

/**
 * Starts the server with the controllers of com.tornedor.web.controller under "/api".
 * Arguments: port, admin user, admin password.
 */
public class Main {

	public static void main(String[] args) {
		// args[0] must parse as an int port; with fewer than three arguments this throws before
		// the server starts.
		WebAppServer server = new WebAppServer("/api", Integer.parseInt(args[0]));
		server.setAdminUser(args[1]);
		server.setAdminPwd(args[2]);
		server.setPackages("com.tornedor.web.controller");
		server.start();
	}
}
