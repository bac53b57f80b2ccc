/*
 * Writes one ISYS_LOG row per call through the inherited BaseworkUtil over the connection given to
 * the constructor.
 */
package jt.classic.system.log;

import java.sql.Connection;

import jt.classic.system.ISystemException;
import jt.classic.system.SimpleManager;
import jt.classic.system.user.IUser;

import org.limp.basework.SimpleBean4Table;
import org.limp.basework.impl.SimpleBean4TableImpl;

/**
 * 系统日志：每次操作在ISYS_LOG中记一行。
 */
public class LogManager extends SimpleManager {
	public LogManager(Connection conn) {
		super(conn);
	}

	public void log(IUser user, String ip, String objectId, String objectName, String module,
					String operation, String text) throws ISystemException {
		SimpleBean4Table bean = new SimpleBean4TableImpl("ISYS_LOG");
		// The user must not be null, because its name is read before anything is saved.
		bean.getResource().put("uname", user.iname());
		bean.getResource().put("lip", ip);
		bean.getResource().put("oid", objectId);
		bean.getResource().put("oname", objectName);
		bean.getResource().put("lmodule", module);
		bean.getResource().put("loperation", operation);
		bean.getResource().put("ltext", text);
		try {
			bwutil.manualSave1(bean, conn);
		} catch(Exception ex) {
			// Any save failure, checked or unchecked, is rethrown as an ISystemException that
			// carries the cause.
			throw new ISystemException("log error.", ex);
		}
	}
}
