/*
 * Opens a new JDBC connection on each call to the single configured database, loading the driver
 * class every time. The first connection the singleton opens also runs schema.sql. Callers own
 * each connection they get. They commit, roll back and close it through the static helpers, which
 * log a failure instead of throwing it.
 */
package jt.classic.system.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import jt.classic.system.ISystem;

import org.limp.basework.console.XSystemConfig;

/**
 * 系统数据源：XSYSTEM_DATABASE_URL所指的数据库，首次打开时执行schema.sql建表。
 * 连接不自动提交，由调用者提交。
 */
public class SystemDataSource {
	private static SystemDataSource ds;
	/**
	 * Set once the schema script has run, so later connections skip it. The synchronized
	 * getConnection lets only one call run the script.
	 */
	private boolean created = false;

	public static synchronized SystemDataSource getInstance() {
		if(ds == null) {
			ds = new SystemDataSource();
		}
		return ds;
	}

	public Connection getConnection() throws SQLException {
		return getConnection(null);
	}

	/**
	 * 系统只有一个数据源，各表的数据源名都指向它。
	 */
	public synchronized Connection getConnection(String dataSource) throws SQLException {
		try {
			Class.forName(XSystemConfig.config().getProperty("XSYSTEM_DATABASE_DRIVER"));
		} catch(ClassNotFoundException ex) {
			throw new SQLException(ex);
		}
		// A new connection on each call; nothing here pools or reuses connections.
		Connection conn = DriverManager.getConnection(XSystemConfig.config().getProperty("XSYSTEM_DATABASE_URL"));
		if(!created) {
			Statement st = conn.createStatement();
			st.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
			st.close();
			created = true;
		}
		conn.setAutoCommit(false);
		return conn;
	}

	public static void closeConnection(Connection conn) {
		try {
			if(conn != null) {
				conn.close();
			}
		} catch(Exception ex) {
			ISystem.catchException(ex);
		}
	}

	public static void commitConnection(Connection conn) {
		try {
			if(conn != null) {
				conn.commit();
			}
		} catch(Exception ex) {
			ISystem.catchException(ex);
		}
	}

	public static void rollbackConnection(Connection conn) {
		try {
			if(conn != null) {
				conn.rollback();
			}
		} catch(Exception ex) {
			ISystem.catchException(ex);
		}
	}
}
