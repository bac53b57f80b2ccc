package org.limp.basework;

/**
 * Replacement for the framework's column of a registered table: database name, form name, type.
 */
public class Column {
	private String name;
	private String formName;
	private String type;
	protected boolean autoIncrement;

	public Column(String name, String formName, String type, boolean autoIncrement) {
		this.name = name;
		this.formName = formName;
		this.type = type;
		this.autoIncrement = autoIncrement;
	}

	public String getName() {
		return name;
	}

	public String getFormName() {
		return formName;
	}

	public String getType() {
		return type;
	}

	public boolean isNumber() {
		return type.equals("number");
	}

	public boolean autoIncrement() {
		return autoIncrement;
	}
}
