/*
 * Stores captchas in a concurrent map keyed by each captcha's own key. A timer purges expired
 * entries every 90 seconds, with the first purge 90 seconds after construction.
 */
package com.tornedor.web.appserver.captcha;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class CaptchaCache implements ICaptchaCache {

    private Map<String, Captcha> map = new ConcurrentHashMap<>();
    private int interval = 90000;
    private Timer timer;

    public CaptchaCache() {
        autoRemoveExpiredCaptcha();
    }

    private void autoRemoveExpiredCaptcha() {
        // The timer is a daemon, so it does not keep the JVM alive. Each instance starts its own
        // timer thread.
        timer = new Timer("CaptchaCache", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                for (Map.Entry<String, Captcha> e : map.entrySet()) {
                    if (e.getValue().isExpired()) {
                        // Removing entries while iterating is allowed because ConcurrentHashMap
                        // iterators are weakly consistent.
                        map.remove(e.getKey());
                    }
                }
            }
        }, interval, interval);
    }

    @Override
    public void put(Captcha captcha) {
        map.put(captcha.getKey(), captcha);
    }

    @Override
    public Captcha get(String key) {
        // A null key is answered with null here because ConcurrentHashMap.get throws on null.
        return (key != null) ? map.get(key) : null;
    }

    @Override
    public void remove(String key) {
        map.remove(key);
    }
}
