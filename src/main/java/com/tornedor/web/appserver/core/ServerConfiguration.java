/*
 * Plain mutable settings bean; AppServerCore holds one, and the admin login compares posted
 * credentials with its adminUser and adminPwd.
 */
package com.tornedor.web.appserver.core;

/**
 * Settings of one server. By default it listens on every address, with an IO thread a core and
 * eight workers an IO thread.
 */
public class ServerConfiguration {
	private String contextPath;
	private String ip = "0.0.0.0";
	private int port;
	/**
	 * Read once per instance; workThread takes its default from this value, so a later setIoThread
	 * leaves workThread unchanged. Example: 4 processors give 4 IO and 32 worker threads.
	 */
	private int ioThread = Runtime.getRuntime().availableProcessors();
	private int workThread = ioThread * 8;
	/**
	 * Null until set; the admin login calls equals on the posted value, so a null admin user
	 * matches no login.
	 */
	private String adminUser;
	private String adminPwd;

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getIoThread() {
		return ioThread;
	}

	public void setIoThread(int ioThread) {
		this.ioThread = ioThread;
	}

	public int getWorkThread() {
		return workThread;
	}

	public void setWorkThread(int workThread) {
		this.workThread = workThread;
	}

	public String getAdminUser() {
		return adminUser;
	}

	public void setAdminUser(String adminUser) {
		this.adminUser = adminUser;
	}

	public String getAdminPwd() {
		return adminPwd;
	}

	public void setAdminPwd(String adminPwd) {
		this.adminPwd = adminPwd;
	}
}
