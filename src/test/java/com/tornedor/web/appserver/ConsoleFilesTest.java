/*
 * Fetches each stylesheet, script, font and image the console pages load and requires a 200 with a
 * non-empty body. The jQuery file is also matched by its banner text, so a different file served
 * under that name fails.
 */
package com.tornedor.web.appserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tornedor.web.appserver.TestServer.Reply;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConsoleFilesTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void everyFileThePagesLoadIsServed() throws Exception {
		String[] files = {"plugin/bootstrap/css/bootstrap.min.css", "plugin/bootstrap/js/bootstrap.min.js",
				"plugin/material/css/materialdesignicons.min.css", "plugin/material/fonts/materialdesignicons-webfont.woff2",
				"plugin/jquery/jquery-3.5.1.js", "plugin/jquery/jquery.validate.js",
				"plugin/scrollbar/js/perfect-scrollbar.min.js", "plugin/chart/js/Chart.js",
				"dist/css/style.css", "dist/css/action.css", "dist/css/login.css", "dist/js/main.js",
				"dist/js/index.js", "dist/img/favicon.ico", "dist/img/logo.png"};
		for (String file : files) {
			Reply reply = TestServer.call("GET", "/" + file, null);
			// The file name is the assertion message, so a failure says which resource broke.
			assertEquals(file, 200, reply.status);
			assertTrue(file, reply.bytes.length > 0);
		}
		assertTrue(TestServer.call("GET", "/plugin/jquery/jquery-3.5.1.js", null).body.contains("jQuery JavaScript Library v3.5.1"));
	}
}
