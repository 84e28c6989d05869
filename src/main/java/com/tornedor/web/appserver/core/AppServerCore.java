/*
 * Process-wide singleton that every part reaches through inst() to share configuration, routes,
 * controllers, interceptors, renders, statistics and captchas. The action mappings start empty and
 * are filled only when setPackages scans packages, so routes exist only after that call.
 * Interceptor additions delegate to one factory whose lists are read whenever an action's chain is
 * built.
 */
package com.tornedor.web.appserver.core;

import com.tornedor.web.appserver.Interceptor;
import com.tornedor.web.appserver.captcha.CaptchaCache;
import com.tornedor.web.appserver.captcha.ICaptchaCache;
import com.tornedor.web.appserver.render.DefaultRenderFactory;
import com.tornedor.web.appserver.render.RenderFactory;

/**
 * What the server's parts share: configuration, actions, controllers, interceptors, renders,
 * statistics and captchas.
 */
public class AppServerCore {
	/**
	 * Created eagerly when the class loads; the private constructor prevents any second instance.
	 */
	private static final AppServerCore inst = new AppServerCore();

	/**
	 * Null until setServerConfiguration is called; the admin login reads adminUser and adminPwd
	 * from it.
	 */
	private ServerConfiguration serverConfiguration;
	/**
	 * Built with no packages, which returns before scanning, so no route is found until
	 * setPackages runs.
	 */
	private ActionMappings actionMappings = new ActionMappings();
	private ControllerFactory controllerFactory = new ControllerFactory();
	private final InterceptorFactory interceptorFactory = new InterceptorFactory();
	private final RenderFactory renderFactory = new DefaultRenderFactory();
	private final ServerStat serverStat = new ServerStat();
	private final ICaptchaCache captchaCache = new CaptchaCache();

	private AppServerCore() {
	}

	public static AppServerCore inst() {
		return inst;
	}

	public ServerConfiguration getServerConfiguration() {
		return serverConfiguration;
	}

	public void setServerConfiguration(ServerConfiguration serverConfiguration) {
		this.serverConfiguration = serverConfiguration;
	}

	/**
	 * Finds the actions of the @Controller classes under these packages.
	 */
	public void setPackages(String... packages) {
		// Scans the classpath now and replaces the whole mapping, so a second call drops the
		// routes of earlier packages.
		actionMappings = new ActionMappings(packages);
	}

	public ActionMappings getActionMappings() {
		return actionMappings;
	}

	public ControllerFactory getControllerFactory() {
		return controllerFactory;
	}

	public void setControllerFactory(ControllerFactory controllerFactory) {
		// Swapping the factory affects only controllers requested afterwards; instances cached by
		// the old factory are not carried over.
		this.controllerFactory = controllerFactory;
	}

	public void addInterceptor(Interceptor interceptor) {
		interceptorFactory.addInterceptor(interceptor);
	}

	/**
	 * Core interceptors are placed before the ones from addInterceptor in every chain, so they run
	 * outermost.
	 */
	public void addCoreInterceptor(Interceptor interceptor) {
		interceptorFactory.addCoreInterceptor(interceptor);
	}

	public InterceptorFactory getInterceptorFactory() {
		return interceptorFactory;
	}

	public RenderFactory getRenderFactory() {
		return renderFactory;
	}

	public ServerStat getServerStat() {
		return serverStat;
	}

	public ICaptchaCache getCaptchaCache() {
		return captchaCache;
	}
}
