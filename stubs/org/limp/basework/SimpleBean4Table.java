package org.limp.basework;

/**
 * Replacement for the framework's bean that names its registered table.
 */
public interface SimpleBean4Table extends SimpleBean {
	public String getTableName();
}
