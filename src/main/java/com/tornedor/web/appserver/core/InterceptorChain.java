package com.tornedor.web.appserver.core;

import com.tornedor.web.appserver.Interceptor;

import java.util.ArrayList;

/**
 * The interceptors of one action, outermost first.
 */
public class InterceptorChain extends ArrayList<Interceptor> {
}
