/*
 * Singleton holding the loaded steps. mount takes the system class names first and then the user
 * ones, creates each through its no-argument constructor, calls load, and keeps only the steps
 * that loaded. The obj argument is not read.
 */
package jt.classic.system.init;

import java.util.ArrayList;
import java.util.List;

import jt.classic.system.ISystem;
import jt.classic.system.ISystemException;

/**
 * 系统装载：创建系统与用户初始化文件中列出的每个类，装载并持有它；remount再次装载。
 * 一个步骤失败只记录下来，其余步骤照常装载。
 */
public class SystemMounting extends AbstractMounting {
	private static SystemMounting mounting;
	private List instances = new ArrayList();

	public static synchronized SystemMounting getInstance() {
		if(mounting == null) {
			mounting = new SystemMounting();
		}
		return mounting;
	}

	private SystemMounting() {
	}

	public Initializtion find(String name) throws ISystemException {
		return findInstance(name, instances);
	}

	public List findAll() {
		return instances;
	}

	public synchronized void mount(Object obj) throws ISystemException {
		List names = findSystemInitializtion();
		names.addAll(findUserInitializtion());
		// Starts a fresh list, so mounting again replaces the earlier instances instead of adding
		// duplicates.
		instances = new ArrayList();
		for(int i = 0; i < names.size(); i++) {
			try {
				Initializtion init = (Initializtion)Class.forName((String)names.get(i)).newInstance();
				init.load();
				instances.add(init);
			} catch(Exception ex) {
				ISystem.catchException(this, ex);
			}
		}
	}

	public synchronized void remount(Object obj) throws ISystemException {
		// Unlike mount, a failing reload ends the loop and the exception passes to the caller.
		for(int i = 0; i < instances.size(); i++) {
			((Initializtion)instances.get(i)).reload();
		}
	}
}
