/*
 * Undertow resource manager that searches several roots in the order given, so an earlier root
 * shadows a later one holding the same path. Roots are resolved once in the constructor: a
 * "classpath:" prefix becomes a class path lookup, an existing folder becomes a file lookup, and
 * any other root is dropped silently. Change listeners are not supported, and closing closes each
 * inner manager in turn.
 */
package com.tornedor.web.appserver.core;

import io.undertow.server.handlers.resource.ClassPathResourceManager;
import io.undertow.server.handlers.resource.PathResourceManager;
import io.undertow.server.handlers.resource.Resource;
import io.undertow.server.handlers.resource.ResourceChangeListener;
import io.undertow.server.handlers.resource.ResourceManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks a resource up in several roots, the first that holds it wins. A root is a folder, or a
 * classpath folder written as "classpath:name". A folder that does not exist holds nothing.
 */
public class CompositeResourceManager implements ResourceManager {
	private static final String CLASSPATH = "classpath:";

	private final List<ResourceManager> managers = new ArrayList<>();

	public CompositeResourceManager(String... roots) {
		for (String root : roots) {
			if (root.startsWith(CLASSPATH)) {
				// Uses this class's loader, with the rest of the root as the package prefix, e.g.
				// "classpath:static" looks under "static".
				managers.add(new ClassPathResourceManager(CompositeResourceManager.class.getClassLoader(), root.substring(CLASSPATH.length())));
			} else if (Files.isDirectory(Paths.get(root))) {
				// The directory test runs only here, so a folder created after construction is
				// never searched.
				managers.add(new PathResourceManager(Paths.get(root)));
			}
		}
	}

	@Override
	public Resource getResource(String path) throws IOException {
		for (ResourceManager manager : managers) {
			// A manager returns null when it lacks the path, so the loop moves on to the next
			// root; null from all roots means not found.
			Resource resource = manager.getResource(path);
			if (resource != null) {
				return resource;
			}
		}
		return null;
	}

	@Override
	public boolean isResourceChangeListenerSupported() {
		// Returning false tells Undertow not to register listeners, which is why the two methods
		// below do nothing.
		return false;
	}

	@Override
	public void registerResourceChangeListener(ResourceChangeListener listener) {
	}

	@Override
	public void removeResourceChangeListener(ResourceChangeListener listener) {
	}

	@Override
	public void close() throws IOException {
		for (ResourceManager manager : managers) {
			manager.close();
		}
	}
}
