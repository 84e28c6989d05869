/*
 * Makes a one-time image code and hands the client only a key to it. A code is taken as given or
 * drawn at random, then stored with a random UUID key and an absolute expiry in the core's captcha
 * cache. The key goes out in an HttpOnly cookie scoped to the context path, and the code is
 * streamed as a PNG drawn over random noise lines. render relies on the request and response that
 * Render captured or that setContext supplied.
 */
package com.tornedor.web.appserver.render;

import com.tornedor.web.appserver.AppServerException;
import com.tornedor.web.appserver.captcha.Captcha;
import com.tornedor.web.appserver.core.AppServerCore;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.servlet.http.Cookie;

/**
 * 验证码图片: draws the code as a PNG, keeps it in the server's captcha cache and gives the client
 * its key in the "captcha" cookie.
 */
public class CaptchaRender extends Render {

	public static final String COOKIE_NAME = "captcha";
	/**
	 * The 32 characters leave out I, O, 0 and 1, so a random code never contains those
	 * look-alikes.
	 */
	private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final int LENGTH = 4;
	private static final int WIDTH = 108;
	private static final int HEIGHT = 40;
	/**
	 * 5 * 60 * 1000 = 300000 ms, five minutes, added to the current time to give the absolute
	 * expiry.
	 */
	private static final long EXPIRE_MILLIS = 5 * 60 * 1000;

	/**
	 * One generator per render, shared by randomCode and draw. Field initializers run before the
	 * constructor body, so it already exists when the constructor calls randomCode.
	 */
	private final Random random = new Random();
	private final String code;

	/**
	 * @param code 验证码, a random one when null
	 */
	public CaptchaRender(String code) {
		// A given code is kept as is, whatever its length; null yields LENGTH random characters.
		this.code = (code != null) ? code : randomCode();
	}

	@Override
	public void render() {
		// The key is a random UUID string with no relation to the code, so the cookie tells the
		// client nothing about the answer.
		Captcha captcha = new Captcha(UUID.randomUUID().toString(), code, System.currentTimeMillis() + EXPIRE_MILLIS);
		// The captcha is cached before the cookie is sent, so any key a client receives is already
		// in the cache.
		AppServerCore.inst().getCaptchaCache().put(captcha);
		Cookie cookie = new Cookie(COOKIE_NAME, captcha.getKey());
		// Path is the context path plus "/", so the cookie returns on every request into the
		// application; a root context "" gives "/".
		cookie.setPath(request.getContextPath() + "/");
		cookie.setHttpOnly(true);
		response.addCookie(cookie);
		// With no-store, each load fetches a new image, and with it a new key and cookie.
		response.setHeader("Cache-Control", "no-store");
		// Cookie and content type are set before the body is written, because headers can no
		// longer change once the response is committed.
		response.setContentType("image/png");
		try {
			ImageIO.write(draw(), "png", response.getOutputStream());
		} catch (IOException e) {
			// The checked IOException is wrapped in the unchecked AppServerException, because
			// render declares no exceptions.
			throw new AppServerException(e);
		}
	}

	private String randomCode() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			// Each position is uniform over 32 characters, so four positions give 32^4 = 1048576
			// possible codes.
			builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return builder.toString();
	}

	private BufferedImage draw() {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		// 干扰线
		for (int i = 0; i < 6; i++) {
			// Six noise lines are drawn before the characters, so the glyphs lie on top; each
			// endpoint can fall anywhere in the 108x40 image.
			g.setColor(randomColor());
			g.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
		// Characters are spaced evenly across the width. For four characters, step = 108 / 5 = 21,
		// so x is 10, 31, 52 and 73.
		int step = WIDTH / (code.length() + 1);
		for (int i = 0; i < code.length(); i++) {
			g.setColor(randomColor());
			// The baseline is 30 + (0..5) - 3, giving 27 to 32 pixels, so each character jitters
			// vertically.
			g.drawString(String.valueOf(code.charAt(i)), step / 2 + i * step, 30 + random.nextInt(6) - 3);
		}
		// Releases the graphics context only; the image stays usable for writing.
		g.dispose();
		return image;
	}

	private Color randomColor() {
		// Each channel is capped below 160, so every line and glyph stays darker than the white
		// background.
		return new Color(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
