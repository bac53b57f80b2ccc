/*
 * Holds a workflow object key and four view names in a fixed array, in constructor order: pending,
 * done, encyclic, cc.
 */
package jt.classic.system.workflow;

/**
 * 工作流对象：标识及其待办、已办、传阅、抄送列表的视图（没有时为空串）。
 */
public class WObject {
	private String key;
	private String[] views;

	public WObject(String key, String pending, String done, String encyclic, String cc) {
		this.key = key;
		this.views = new String[]{ pending, done, encyclic, cc };
	}

	public String ikey() {
		return key;
	}

	public String iview4pending() {
		return views[0];
	}

	public String iview4done() {
		return views[1];
	}

	public String iview4encyclic() {
		return views[2];
	}

	public String iview4cc() {
		return views[3];
	}
}
