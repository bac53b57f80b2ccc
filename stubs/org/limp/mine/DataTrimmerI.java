package org.limp.mine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the framework's prepared-statement helper. Rows are Maps keyed by upper-case
 * column name with String values (bytes for binary columns). Parameters are a DataItemList or an
 * Object[]. A failing query throws IllegalStateException.
 */
public class DataTrimmerI {
	private Connection conn;

	public DataTrimmerI(Connection conn) {
		this.conn = conn;
	}

	public DataItemList createDIL() {
		return new DataItemList();
	}

	public boolean haveMoreData(String sql, Object params) {
		return !searchMultiData(sql, params).isEmpty();
	}

	public Map searchSingleData(String sql, Object params) {
		List list = searchMultiData(sql, params);
		return list.isEmpty() ? null : (Map)list.get(0);
	}

	public List searchMultiData(String sql, Object params) {
		List list = new ArrayList();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			try {
				List values = (params instanceof DataItemList) ? ((DataItemList)params).items :
							  (params != null ? Arrays.asList((Object[])params) : new ArrayList());
				for(int i = 0; i < values.size(); i++) {
					ps.setObject(i + 1, values.get(i));
				}
				ResultSet rs = ps.executeQuery();
				ResultSetMetaData md = rs.getMetaData();
				while(rs.next()) {
					Map row = new LinkedHashMap();
					for(int i = 1; i <= md.getColumnCount(); i++) {
						int type = md.getColumnType(i);
						boolean binary = type == Types.BLOB || type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY;
						row.put(md.getColumnLabel(i).toUpperCase(), binary ? (Object)rs.getBytes(i) : rs.getString(i));
					}
					list.add(row);
				}
			} finally {
				ps.close();
			}
		} catch(Exception ex) {
			throw new IllegalStateException("query error: " + sql, ex);
		}
		return list;
	}

	public Map searchSymmetricalMap(String sql, String keyColumn, Object params) {
		Map map = new LinkedHashMap();
		List list = searchMultiData(sql, params);
		for(int i = 0; i < list.size(); i++) {
			Map row = (Map)list.get(i);
			map.put(row.get(keyColumn), row);
		}
		return map;
	}

	public Map searchSymmetricalData(String sql, String keyColumn, String valueColumn, Object params) {
		Map map = new LinkedHashMap();
		List list = searchMultiData(sql, params);
		for(int i = 0; i < list.size(); i++) {
			Map row = (Map)list.get(i);
			map.put(row.get(keyColumn), row.get(valueColumn));
		}
		return map;
	}

	/**
	 * The parameters of one statement, in order.
	 */
	public static class DataItemList {
		private List items = new ArrayList();

		public void set(Object value) {
			items.add(value);
		}
	}
}
