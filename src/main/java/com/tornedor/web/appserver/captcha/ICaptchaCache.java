package com.tornedor.web.appserver.captcha;

/**
 * Keeps captchas by key until they are used or expire.
 */
public interface ICaptchaCache {

    /**
     * Stored under captcha.getKey(), the same key that get and remove take.
     */
    void put(Captcha captcha);

    Captcha get(String key);

    void remove(String key);
}
