package com.tornedor.web.appserver.core;

/**
 * Runs an action through its interceptors: each invoke() goes on to the next interceptor, and
 * after the last one to the action itself. The start and end millis of the whole run are set on
 * the context.
 */
public class ActionInvocation {

	public interface FinalInvocation {
		void invoke() throws Exception;
	}

	private final InterceptorChain interceptors;
	private final ActionContext actionContext;
	private final FinalInvocation finalInvocation;
	/**
	 * The shared position in the chain. It is never reset, so an instance serves only one run.
	 */
	private int index = 0;

	public ActionInvocation(InterceptorChain interceptors, ActionContext actionContext, FinalInvocation finalInvocation) {
		this.interceptors = interceptors;
		this.actionContext = actionContext;
		this.finalInvocation = finalInvocation;
	}

	public void invoke() throws Exception {
		// Only the outermost call stamps the start.
		if (index == 0) {
			actionContext.setStartMillis(System.currentTimeMillis());
		}
		try {
			if (index < interceptors.size()) {
				// The index advances before intercept, so the interceptor's own invoke() reaches
				// the next one.
				interceptors.get(index++).intercept(this);
			} else {
				finalInvocation.invoke();
			}
		} finally {
			// Each nested call overwrites the end. The outermost call returns last, so its time
			// stays, even when an exception is thrown.
			actionContext.setEndMillis(System.currentTimeMillis());
		}
	}
}
