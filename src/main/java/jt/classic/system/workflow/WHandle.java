/*
 * Read access to one handle record: item, type, item table and owning step ID.
 */
package jt.classic.system.workflow;

import java.util.Map;

/**
 * 工作流步骤对表视图、表或列的操作类型。
 */
public interface WHandle {
	public void reload(Map info);
	public String item();
	public String itype();
	public String itemtable();
	public String istepid();
}
