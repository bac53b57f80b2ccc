/*
 * Base class for managers that work through one JDBC connection; the connection constructor builds
 * every data tool over that same connection for subclasses to use.
 */
package jt.classic.system;

import java.sql.Connection;

import org.limp.basework.tools.BaseworkSelectUtil;
import org.limp.basework.tools.BaseworkUtil;
import org.limp.mine.DataTrimmer;
import org.limp.mine.DataTrimmerI;

/**
 * 管理器基类：持有数据库连接及其数据操作工具。
 */
public class SimpleManager {
	protected Connection conn;
	protected DataTrimmer trimmer;
	protected DataTrimmerI trimmerI;
	protected BaseworkUtil bwutil = new BaseworkUtil();
	protected BaseworkSelectUtil bwselectutil;

	/**
	 * With no connection, conn, trimmer, trimmerI and bwselectutil stay null and only bwutil is
	 * usable.
	 */
	public SimpleManager() {
	}

	public SimpleManager(Connection conn) {
		this.conn = conn;
		this.trimmer = new DataTrimmer(conn);
		this.trimmerI = new DataTrimmerI(conn);
		this.bwselectutil = new BaseworkSelectUtil(conn);
	}
}
