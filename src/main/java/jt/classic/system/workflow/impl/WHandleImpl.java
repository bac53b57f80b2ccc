/*
 * WHandle whose four accessors each read one column: OBJ_ITEM, H_TYPE, OBJ_TABLE and S_ID.
 */
package jt.classic.system.workflow.impl;

import jt.classic.system.workflow.WHandle;

public class WHandleImpl extends WItemImpl implements WHandle {
	public String item() {
		return get("OBJ_ITEM");
	}

	public String itype() {
		return get("H_TYPE");
	}

	public String itemtable() {
		return get("OBJ_TABLE");
	}

	public String istepid() {
		return get("S_ID");
	}
}
