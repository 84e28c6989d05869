/*
 * Builds and runs an embedded Undertow server hosting one servlet deployment, with DispatchFilter
 * mapped to every path for REQUEST dispatch. A constructor fills a ServerConfiguration, hands it
 * to the shared AppServerCore instance and registers a CORS core interceptor. The setters then
 * pass packages, the controller factory and interceptors on to that same instance. start() builds
 * the deployment and HTTP listener in configUndertow(), starts Undertow and then initializes the
 * context listener. stop() runs in the opposite order: listener, deployment manager, then
 * Undertow. The started flag makes repeated start or stop calls return early.
 */
package com.tornedor.web.appserver;

import com.tornedor.web.appserver.core.AppServerCore;
import com.tornedor.web.appserver.core.CompositeResourceManager;
import com.tornedor.web.appserver.core.ControllerFactory;
import com.tornedor.web.appserver.core.ServerConfiguration;
import com.tornedor.web.appserver.interceptor.CorsInterceptor;

import io.undertow.Handlers;
import io.undertow.Undertow;
import io.undertow.server.HttpHandler;
import io.undertow.servlet.Servlets;
import io.undertow.servlet.api.DeploymentInfo;
import io.undertow.servlet.api.DeploymentManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Web App Server Entry Point.
 */
public class WebAppServer {
    private ServerConfiguration configuration;
    private ContextListener contextListener;
    private boolean started = false;

    private Undertow undertow;
    private DeploymentInfo deploymentInfo;
    private DeploymentManager deploymentManager;
    private Map<String, Object> properties = new HashMap<>();

    private static final String DIR_BIN = "bin";
    private static final String DIR_WEB = "webapp";
    private static final Logger logger = LoggerFactory.getLogger(WebAppServer.class);


    public WebAppServer(String contextPath, int port) {
        configuration = new ServerConfiguration();
        configuration.setContextPath(contextPath);
        configuration.setPort(port);

        // The same configuration object is handed to the core, so later setters such as
        // setAdminUser change an object the core already holds.
        AppServerCore.inst().setServerConfiguration(configuration);
        setupCoreInterceptors();
    }

    public WebAppServer(String contextPath, String ip, int port, int threads) {
        configuration = new ServerConfiguration();
        configuration.setContextPath(contextPath);
        configuration.setIp(ip);
        configuration.setPort(port);
        configuration.setIoThread(threads);
        // Worker threads are twice the IO threads; for example, threads = 4 gives 4 IO and 8
        // worker threads.
        configuration.setWorkThread(threads * 2);

        AppServerCore.inst().setServerConfiguration(configuration);
        setupCoreInterceptors();
    }

    public void setAdminUser(String username) {
        configuration.setAdminUser(username);
    }

    public void setAdminPwd(String password) {
        configuration.setAdminPwd(password);
    }

    /**
     * Set Base Packages to search controller.
     */
    public void setPackages(String... packages) {
        AppServerCore.inst().setPackages(packages);
    }

    public void setControllerFactory(ControllerFactory controllerFactory) {
        AppServerCore.inst().setControllerFactory(controllerFactory);
    }

    public void addInterceptor(Interceptor interceptor) {
        AppServerCore.inst().addInterceptor(interceptor);
    }

    public void addCoreInterceptor(Interceptor interceptor) {
        AppServerCore.inst().addCoreInterceptor(interceptor);
    }

    public void setContextListener(ContextListener contextListener) {
        this.contextListener = contextListener;
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    /**
     * The cast is unchecked, so T is whatever the caller assigns to. A wrong type fails with
     * ClassCastException at the caller, and an unknown name returns null.
     */
    public <T> T getProperty(String name) {
        return (T) properties.get(name);
    }

    public void start() {
        if (started) {
            logger.info("Already Started..");
            return;
        }
        // The hook calls stop(), which returns at once if the server is not in the started state.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    stop();
                } catch (Exception e) {
                    logger.error("",e);
                }
            }
        }));

        try {
            // configUndertow() must come first because it creates the undertow instance. The
            // listener is initialized only after Undertow has started.
            configUndertow();
            undertow.start();
            if (contextListener != null) {
                contextListener.initialize(configuration);
            }
            // started is set only after every step succeeds, so a ServletException leaves it
            // false.
            started = true;
            logger.info("Web App Server Started Successfully. " +
                    "Server status : http://[server]:" + configuration.getPort() + "/" + configuration.getContextPath());
        } catch (ServletException e) {
            logger.error("",e);
            throw new AppServerException(e);
        }
    }

    public void stop() {
        if(!started) {
            return;
        }
        try {
            if (contextListener != null) {
                // Listener teardown runs before the deployment and server are stopped, while the
                // servlet deployment is still up.
                contextListener.destory(configuration);
            }
            deploymentManager.stop();
            undertow.stop();
            started = false;
            logger.info("Web App Server Closed Successfully. Good Bye.\n\n");
        } catch (ServletException e) {
            throw new AppServerException(e);
        }
    }

    private void configUndertow() throws ServletException {
        deploymentInfo = Servlets.deployment();
        deploymentInfo.setClassLoader(WebAppServer.class.getClassLoader());
        // Static resources are looked up across the source webapp folder, the classpath web folder
        // and the directory from webroot().
        deploymentInfo.setResourceManager(new CompositeResourceManager("src/main/webapp", "classpath:web", webroot()));
        deploymentInfo.setDeploymentName(configuration.getContextPath());
        // Adds a leading slash only when it is missing: "api" becomes "/api", and "/api" stays as
        // it is. The deployment name keeps the raw value.
        deploymentInfo.setContextPath((configuration.getContextPath().startsWith("/") ? "" : "/") + configuration.getContextPath());

        // Eager init runs the dispatch filter's init at deploy time rather than on the first
        // request.
        deploymentInfo.setEagerFilterInit(true);
        deploymentInfo.addFilter(Servlets.filter("dispatch", DispatchFilter.class))
                .addFilterUrlMapping("dispatch", "/*", DispatcherType.REQUEST);

        deploymentManager = Servlets.defaultContainer().addDeployment(deploymentInfo);
        deploymentManager.deploy();

        // The handler returned by start() is mounted under the context path prefix in the builder
        // below.
        HttpHandler httpHandler = deploymentManager.start();

        undertow = Undertow.builder()
                .setIoThreads(configuration.getIoThread())
                .setWorkerThreads(configuration.getWorkThread())
                .addHttpListener(configuration.getPort(), configuration.getIp())
                .setHandler(Handlers.path()
                        .addPrefixPath(deploymentInfo.getContextPath(), httpHandler))
                .build();
    }

    private void setupCoreInterceptors() {
        addCoreInterceptor(new CorsInterceptor());
    }

    /**
     * Resolves the webapp directory, cutting user.dir before its bin folder if it has one.
     */
    private static String webroot() {
        String userdir = System.getProperty("user.dir");
        // A separator is appended so that a user.dir ending in bin still matches. For example,
        // "/opt/app/bin" finds "/bin/" at index 8 and is cut to "/opt/app", giving
        // "/opt/app/webapp". "/opt/app" gives -1 and stays as it is. Only the first bin segment
        // counts.
        int index = (userdir + File.separator).indexOf(File.separator + DIR_BIN + File.separator);
        if (index >= 0) {
            userdir = userdir.substring(0, index);
        }
        return userdir + File.separator + DIR_WEB;
    }
}
