package com.tornedor.web.appserver.core;

import com.tornedor.web.appserver.AppServerException;
import com.tornedor.web.appserver.Interceptor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds the chain of an action: core interceptors, then those added for every action, then the
 * ones its @RequestMapping names by class. Each named class is made once and reused.
 */
public class InterceptorFactory {
	/**
	 * Copy-on-write lists can take additions while chains are being built.
	 */
	private final List<Interceptor> coreInterceptors = new CopyOnWriteArrayList<>();
	private final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();
	private final Map<String, Interceptor> namedInterceptors = new ConcurrentHashMap<>();

	public void addCoreInterceptor(Interceptor interceptor) {
		coreInterceptors.add(interceptor);
	}

	public void addInterceptor(Interceptor interceptor) {
		interceptors.add(interceptor);
	}

	public InterceptorChain getInterceptors(String[] names) {
		InterceptorChain chain = new InterceptorChain();
		// Order matters: core interceptors come first, so they wrap all the others and can stop
		// them.
		chain.addAll(coreInterceptors);
		chain.addAll(interceptors);
		// Names are fully qualified class names. Naming a class twice runs the shared instance
		// twice.
		for (String name : names) {
			// One instance per name, shared across actions and threads, so named interceptors must
			// not keep request state.
			chain.add(namedInterceptors.computeIfAbsent(name, this::newInterceptor));
		}
		return chain;
	}

	private Interceptor newInterceptor(String name) {
		try {
			return (Interceptor) Class.forName(name).newInstance();
		} catch (ReflectiveOperationException e) {
			// An unknown class fails the request. Nothing is cached, so the next request tries
			// again.
			throw new AppServerException(e);
		}
	}
}
