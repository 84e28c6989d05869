package com.tornedor.web.appserver.core;

public class ActionStatistics {
    private String actionName;
    private long execCount;
}
