/*
 * Contract for creating and loading startup steps, finding one by name, listing them and reloading
 * them all.
 */
package jt.classic.system.init;

import java.util.List;

import jt.classic.system.ISystemException;

/**
 * 系统装载：创建并装载各初始化步骤。
 */
public interface Mounting {
	public Initializtion find(String name) throws ISystemException;

	public List findAll();

	public void mount(Object obj) throws ISystemException;

	public void remount(Object obj) throws ISystemException;
}
