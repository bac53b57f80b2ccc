/*
 * WFlow over a row map. Each string accessor reads one column through WItemImpl.get, while OBJECT
 * and STEPS hold a WObject and a list of WStep put into the map beforehand. Step lookups scan that
 * list in its stored order.
 */
package jt.classic.system.workflow.impl;

import java.util.ArrayList;
import java.util.List;

import jt.classic.system.workflow.WFlow;
import jt.classic.system.workflow.WObject;
import jt.classic.system.workflow.WStep;

public class WFlowImpl extends WItemImpl implements WFlow {
	public String id() {
		return get("CG_ID");
	}

	public String ikey() {
		return get("CG_KEY");
	}

	public String iname() {
		return get("CG_NAME");
	}

	public String imemo() {
		return get("CG_MEMO");
	}

	public WObject iobject() {
		return (WObject)resource.get("OBJECT");
	}

	public String iopinionTable() {
		return get("OPINIONTABLE");
	}

	public String iopinionQuery() {
		return get("CG_OPINIONQUERY");
	}

	public boolean keepData() {
		// Only the value "1" counts as true.
		return get("CG_KEEPDATA").equals("1");
	}

	/**
	 * 有效的步骤（S_STATUS = 0），按查询顺序。
	 */
	public List isteps() {
		List steps = (List)resource.get("STEPS");
		// A missing STEPS entry gives a new empty list, so callers can loop over the result
		// without a null check.
		return steps != null ? steps : new ArrayList();
	}

	public WStep istep(String id) {
		List steps = isteps();
		for(int i = 0; i < steps.size(); i++) {
			if(((WStep)steps.get(i)).id().equals(id)) {
				return (WStep)steps.get(i);
			}
		}
		return null;
	}

	public WStep istepByNo(int no) {
		List steps = isteps();
		for(int i = 0; i < steps.size(); i++) {
			// The first step with that number wins. ino reads an empty S_NO as 0, so no=0 also
			// matches steps that have no number.
			if(((WStep)steps.get(i)).ino() == no) {
				return (WStep)steps.get(i);
			}
		}
		return null;
	}
}
