/*
 * Shared base for workflow elements that holds their row map.
 */
package jt.classic.system.workflow.impl;

import java.util.HashMap;
import java.util.Map;

import org.limp.mine.StringTool;

/**
 * 以WorkflowManager所建的行Map为资源的工作流元素。
 */
public abstract class WItemImpl {
	protected Map resource = new HashMap();

	public void reload(Map info) {
		// Keeps the caller's map itself rather than a copy, so later changes to that map show
		// through every accessor.
		this.resource = info;
	}

	public Map getResource() {
		return resource;
	}

	protected String get(String key) {
		return StringTool.checkString(resource.get(key));
	}
}
