/*
 * Read access to a workflow template: its fields, its WObject, its steps, and step lookup by ID or
 * number. reload swaps in new field data.
 */
package jt.classic.system.workflow;

import java.util.List;
import java.util.Map;

/**
 * 工作流模板。
 */
public interface WFlow {
	public void reload(Map info);
	public Map getResource();
	public String id();
	public String ikey();
	public String iname();
	public String imemo();
	public WObject iobject();
	public String iopinionTable();
	public String iopinionQuery();
	public boolean keepData();
	public List isteps();
	public WStep istep(String id);
	public WStep istepByNo(int no);
}
