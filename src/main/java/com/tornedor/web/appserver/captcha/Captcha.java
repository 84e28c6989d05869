package com.tornedor.web.appserver.captcha;

/**
 * A code shown in a captcha image, kept under a key that the client holds in a cookie.
 */
public class Captcha {

    private final String key;
    private final String code;
    /**
     * An absolute time in epoch milliseconds, not a duration: pass the current time plus the
     * lifetime.
     */
    private final long expireMillis;

    public Captcha(String key, String code, long expireMillis) {
        this.key = key;
        this.code = code;
        this.expireMillis = expireMillis;
    }

    public String getKey() {
        return key;
    }

    public String getCode() {
        return code;
    }

    /**
     * Still valid at exactly expireMillis, and expired from the next millisecond.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > expireMillis;
    }
}
