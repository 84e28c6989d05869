/*
 * Accumulates the run count and total milliseconds for one named action. Synchronized methods keep
 * the two values consistent across threads.
 */
package com.tornedor.web.appserver.core;

public class ActionStatistics {
    private String actionName;
    private long execCount;
    private long execMillis;

    public ActionStatistics(String actionName) {
        this.actionName = actionName;
    }

    public synchronized void add(long millis) {
        execCount++;
        execMillis += millis;
    }

    public String getActionName() {
        return actionName;
    }

    public synchronized long getExecCount() {
        return execCount;
    }

    /**
     * Average duration of one run in millis.
     */
    public synchronized long getAvgMillis() {
        // Integer division truncates: 3 runs totalling 10 ms give 3. Zero runs give 0 instead of
        // dividing by zero.
        return execCount == 0 ? 0 : execMillis / execCount;
    }
}
