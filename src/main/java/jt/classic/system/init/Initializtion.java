/*
 * One startup step: load runs when the system mounts, and reload runs when it remounts.
 */
package jt.classic.system.init;

import jt.classic.system.ISystemException;

/**
 * 系统初始化步骤，由初始化文件列出，启动时装载。
 */
public interface Initializtion {
	public void load() throws ISystemException;

	public void reload() throws ISystemException;
}
