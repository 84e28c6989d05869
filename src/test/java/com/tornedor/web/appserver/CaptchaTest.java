/*
 * Checks the captcha end to end through /fixture/captcha. A given code must come back as a PNG,
 * and its code must sit in the core's cache under the key from the captcha cookie. A random code
 * must be stored non-empty and not yet expired. Captcha.isExpired is also tested directly, on both
 * sides of the current time.
 */
package com.tornedor.web.appserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tornedor.web.appserver.TestServer.Reply;
import com.tornedor.web.appserver.captcha.Captcha;
import com.tornedor.web.appserver.captcha.ICaptchaCache;
import com.tornedor.web.appserver.core.AppServerCore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

public class CaptchaTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void renderSendsPngAndKeepsTheCodeUnderTheCookiesKey() throws Exception {
		Reply reply = TestServer.call("GET", "/fixture/captcha?code=AB12", null);
		assertEquals(200, reply.status);
		assertEquals("image/png", reply.header("Content-Type"));
		// ImageIO.read returns null for bytes it cannot decode, so getWidth would then fail the
		// test.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(reply.bytes));
		assertTrue(image.getWidth() > 0);
		ICaptchaCache cache = AppServerCore.inst().getCaptchaCache();
		String key = reply.cookie("captcha");
		assertEquals("AB12", cache.get(key).getCode());
		cache.remove(key);
		// After remove, the same key finds nothing.
		assertEquals(null, cache.get(key));

		Reply random = TestServer.call("GET", "/fixture/captcha", null);
		Captcha captcha = cache.get(random.cookie("captcha"));
		assertNotNull(captcha);
		assertNotEquals("", captcha.getCode());
		// A fresh captcha expires five minutes ahead, so it must not report expired.
		assertFalse(captcha.isExpired());
	}

	@Test
	public void captchaPastItsTimeIsExpired() {
		// An expiry 1 ms in the past is expired; one 60000 ms ahead is not.
		assertTrue(new Captcha("k", "c", System.currentTimeMillis() - 1).isExpired());
		assertFalse(new Captcha("k", "c", System.currentTimeMillis() + 60000).isExpired());
	}
}
