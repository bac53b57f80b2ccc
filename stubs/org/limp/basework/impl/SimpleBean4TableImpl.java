package org.limp.basework.impl;

import org.limp.basework.SimpleBean4Table;

/**
 * Replacement for the framework's table bean implementation.
 */
public class SimpleBean4TableImpl extends SimpleBeanImpl implements SimpleBean4Table {
	private String tableName;

	public SimpleBean4TableImpl(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}
}
