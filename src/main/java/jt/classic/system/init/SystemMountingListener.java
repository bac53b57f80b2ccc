/*
 * When the web application starts, mounts every step with the servlet context. Any failure is
 * rethrown unchecked to the container, and shutdown does nothing.
 */
package jt.classic.system.init;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 系统启动：Web应用启动时装载SystemMounting。
 */
public class SystemMountingListener implements ServletContextListener {
	public void contextInitialized(ServletContextEvent event) {
		try {
			SystemMounting.getInstance().mount(event.getServletContext());
		} catch(Exception ex) {
			throw new IllegalStateException("system mounting error.", ex);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
	}
}
