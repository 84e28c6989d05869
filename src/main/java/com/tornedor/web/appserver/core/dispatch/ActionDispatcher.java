/*
 * Fills the shared ActionContext for a request, renders an error and stops at the first failed
 * check, and otherwise passes control to doHandle, which fetches the controller instance, and then
 * to execute, which runs the interceptor chain around a reflective call of the action method. The
 * later methods take no arguments from dispatch but re-read ActionContext.getContext(), so
 * dispatch must have stored the action there first. Statistics are recorded only in execute.
 */
package com.tornedor.web.appserver.core.dispatch;

import com.tornedor.web.appserver.AbstractController;
import com.tornedor.web.appserver.Result;
import com.tornedor.web.appserver.annotation.Parameter;
import com.tornedor.web.appserver.annotation.RequestMethod;
import com.tornedor.web.appserver.core.Action;
import com.tornedor.web.appserver.core.ActionContext;
import com.tornedor.web.appserver.core.ActionInvocation;
import com.tornedor.web.appserver.core.AppServerCore;
import com.tornedor.web.appserver.core.Dispatcher;
import com.tornedor.web.appserver.core.InterceptorChain;
import com.tornedor.web.appserver.core.ServerConfiguration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dispatches one request: binds the context, resolves the action by route, checks method, required
 * headers and required parameters in that order, then runs the controller. A preflight OPTIONS
 * request skips the checks and goes to the interceptors.
 */
public class ActionDispatcher implements Dispatcher {

	private static final Logger logger = LoggerFactory.getLogger(ActionDispatcher.class);

	@Override
	public void dispatch(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Reuse the registered context or create and register one, so that doHandle, execute and
		// the controller all see the object filled in here.
		ActionContext actionContext = ActionContext.getContext();
		if (actionContext == null) {
			actionContext = new ActionContext();
			ActionContext.setContext(actionContext);
		}
		//设置配置
		actionContext.setConfiguration(AppServerCore.inst().getServerConfiguration());
		//设置请求
		actionContext.setRequest(request);
		//设置响应
		actionContext.setResponse(response);
		//获得访问路径
		String route = route(AppServerCore.inst().getServerConfiguration(), request);
		//获得action
		Action action = AppServerCore.inst().getActionMappings().find(route);
		// No mapping for the route: a 404 error render, and nothing is counted.
		if (action == null) {//未找到action
			AppServerCore.inst().getRenderFactory().getErrorRender(404).setContext(request, response).render();
			return;
		} else {
			//设置action
			actionContext.setAction(action);
		}
		//预检请求不做校验, 由拦截器应答
		if (RequestMethod.OPTIONS.name().equals(request.getMethod())) {
			// This test comes before the method check, so an OPTIONS request reaches the
			// interceptors even when the action declares GET or POST, and its required headers and
			// parameters are not checked.
			doHandle();
			return;
		}
		//请求方式不符合
		if (!(RequestMethod.ALL.name().equals(action.getAnno().method().name())) && !request.getMethod().equals(action.getAnno().method().name())) {
			AppServerCore.inst().getRenderFactory().getJsonRender(Result.error(400, "请使用" + action.getAnno().method().name() + "方式")).setContext(request, response).render();
			return;
		}
		//验证请求头参数
		for (Parameter parameter : action.getAnno().header()) {
			// Only a null value counts as absent; the first absent required header ends the
			// request with a 400 naming it, before any request parameter is looked at.
			if (parameter.required()) {
				String value = actionContext.getHeader(parameter.name());
				if (value == null) {
					AppServerCore.inst().getRenderFactory().getJsonRender(Result.error(400, parameter.name() + "必选")).setContext(request, response).render();
					return;
				}
			}
		}
		//验证请求参数
		for (Parameter parameter : action.getAnno().request()) {
			logger.info("enter1....");
			logger.info("name: {}, required : {}", parameter.name(), parameter.required());
			if (parameter.required()) {
				logger.info("enter2....");
				Object value = actionContext.getParam(parameter.name());
				if (value == null) {
					AppServerCore.inst().getRenderFactory().getJsonRender(Result.error(400, parameter.name() + "必选")).setContext(request, response).render();
					return;
				}
			}
		}
		doHandle();
	}

	/**
	 * 获得请求路径
	 * @param configuration 服务器配置
	 * @param request 请求
	 * @return 请求路径
	 */
	private String route(ServerConfiguration configuration, HttpServletRequest request) {
		// Strips the context path from the request URI. A path without a leading slash is counted
		// one longer, so "app" with URI "/app/dev/echo1" yields "/dev/echo1"; an empty one strips nothing.
		String contextPath = configuration.getContextPath();
		int index = contextPath.length();
		if (!contextPath.isEmpty() && !contextPath.startsWith("/")) {
			//去掉"/"
			index = index + 1;
		}
		// The URI is not checked to start with the context path; substring just drops the first
		// index characters.
		return request.getRequestURI().substring(index);
	}

	/**
	 * 处理请求
	 */
	private void doHandle() {
		ActionContext actionContext = ActionContext.getContext();
		AbstractController controller = AppServerCore.inst().getControllerFactory().getController(actionContext.getAction().getClazz());
		// A null controller is logged and answered with a 500, and no statistics are recorded.
		if (controller != null) {
			execute(controller);
		} else {
			logger.error("没获取到 {} 实例", actionContext.getAction().getClazz().getName());
			AppServerCore.inst().getRenderFactory().getJsonRender(Result.error(500, "系统异常")).render();
		}
	}

	/**
	 * 执行action
	 * @param controller 控制器
	 */
	private void execute(final AbstractController controller) {
		final ActionContext actionContext = ActionContext.getContext();
		InterceptorChain interceptors = AppServerCore.inst().getInterceptorFactory().getInterceptors(actionContext.getAction().getAnno().interceptor());
		try {
			ActionInvocation actionInvocation = new ActionInvocation(interceptors, actionContext, new ActionInvocation.FinalInvocation() {
				@Override
				public void invoke() throws Exception {
					// Called reflectively with no arguments, so an action method must declare no
					// parameters and get its input through the controller, as DevController does
					// with getString.
					actionContext.getAction().getMethod().invoke(controller);
				}
			});
			actionInvocation.invoke();
			// Counted as a success only if the whole chain returns normally; the duration is the
			// context's end millis minus its start millis.
			addActionSuccStat(actionContext);
		} catch (Exception e) {
			// An exception from an interceptor, or from the action wrapped by Method.invoke in
			// InvocationTargetException, is logged, counted as a failure and answered with a 500.
			logger.error("", e);
			addActionFailStat(actionContext, e);
			AppServerCore.inst().getRenderFactory().getJsonRender(Result.error(500, "系统异常")).render();
		}
	}

	private void addActionSuccStat(ActionContext actionContext) {
		AppServerCore.inst().getServerStat().succ(route(actionContext.getAction()), actionContext.getEndMillis() - actionContext.getStartMillis());
	}

	private void addActionFailStat(ActionContext actionContext, Exception e) {
		AppServerCore.inst().getServerStat().fail(route(actionContext.getAction()), actionContext.getEndMillis() - actionContext.getStartMillis(), e);
	}

	private String route(Action action) {
		// For example, getRes().value() "/dev" plus mapping value "/echo1" gives the key
		// "/dev/echo1", whatever context path the request carried.
		return action.getRes().value() + action.getAnno().value();
	}

}
