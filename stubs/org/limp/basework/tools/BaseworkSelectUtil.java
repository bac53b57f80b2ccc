package org.limp.basework.tools;

import java.sql.Connection;
import java.util.Map;

import org.limp.mine.DataTrimmerI;

/**
 * Replacement for the framework's select helper beside BaseworkUtil.
 */
public class BaseworkSelectUtil {
	private Connection conn;

	public BaseworkSelectUtil(Connection conn) {
		this.conn = conn;
	}

	/**
	 * The first row of the table whose column has this value, or null.
	 */
	public Map selectSingleData(String table, String column, Object value) {
		return new DataTrimmerI(conn).searchSingleData("SELECT * FROM " + table + " WHERE " + column + " = ?",
													   new Object[]{ value });
	}
}
