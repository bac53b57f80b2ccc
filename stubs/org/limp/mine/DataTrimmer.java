package org.limp.mine;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;

/**
 * Replacement for the framework's plain-statement helper: execute and executeBatch (statements
 * split on ';') answer false on failure; searchSingleData answers the first row or null.
 */
public class DataTrimmer {
	private Connection conn;

	public DataTrimmer(Connection conn) {
		this.conn = conn;
	}

	public boolean execute(String sql) {
		try {
			Statement st = conn.createStatement();
			try {
				st.execute(sql);
			} finally {
				st.close();
			}
			return true;
		} catch(Exception ex) {
			System.err.println("sql error: " + sql + ", " + ex.getMessage());
			return false;
		}
	}

	public boolean executeBatch(String sql) {
		String[] sqls = sql.split(";");
		for(int i = 0; i < sqls.length; i++) {
			if(!sqls[i].trim().equals("") && !execute(sqls[i])) {
				return false;
			}
		}
		return true;
	}

	public Map searchSingleData(String sql) {
		return new DataTrimmerI(conn).searchSingleData(sql, null);
	}
}
