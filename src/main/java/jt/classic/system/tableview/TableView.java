/*
 * Holds only the ID given at construction, read back through id().
 */
package jt.classic.system.tableview;

/**
 * 表视图。
 */
public class TableView {
	private String id;

	public TableView(String id) {
		this.id = id;
	}

	public String id() {
		return id;
	}
}
