/*
 * Read access to one step trend: step ID, trend ID, name, order and select flag.
 */
package jt.classic.system.workflow;

import java.util.Map;

/**
 * 工作流步骤的流向。
 */
public interface WTrend {
	public void reload(Map info);
	public String istepid();
	public String itrendid();
	public String itrendname();
	public String itrendno();
	public boolean iselect();
}
