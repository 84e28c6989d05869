package com.tornedor.web.appserver;

import com.tornedor.web.appserver.core.ActionContext;
import com.tornedor.web.appserver.core.AppServerCore;

/**
 * Base of all controllers. Its methods work on the request of the current thread.
 */
public abstract class AbstractController {

	/**
	 * Null when the parameter is absent. Works only on a thread whose ActionContext has been set.
	 */
	protected String getString(String name) {
		return ActionContext.getContext().getParam(name);
	}

	protected void renderJson(Result result) {
		AppServerCore.inst().getRenderFactory().getJsonRender(result).render();
	}
}
