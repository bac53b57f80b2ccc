package org.limp.basework;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the framework's registered table: its columns in register order and the one
 * marked primary. Every table is in the default data source.
 */
public class Table {
	private String name;
	private Column primaryColumn;
	private List columns = new ArrayList();

	public Table(String name) {
		this.name = name;
	}

	public void addColumn(Column column, boolean primary) {
		columns.add(column);
		if(primary) {
			primaryColumn = column;
		}
	}

	public String getName() {
		return name;
	}

	public String getDataSource() {
		return null;
	}

	public boolean hasPrimaryKey() {
		return primaryColumn != null;
	}

	public Column getPrimaryColumn() {
		return primaryColumn;
	}

	public List normalColumns() {
		return columns;
	}

	public String getSequenceName() {
		return "SEQ_" + name;
	}
}
