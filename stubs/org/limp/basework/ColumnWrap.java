package org.limp.basework;

/**
 * Replacement for the framework's changeable column.
 */
public class ColumnWrap extends Column {
	public ColumnWrap(String name, String formName, String type, boolean autoIncrement) {
		super(name, formName, type, autoIncrement);
	}

	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}
}
