/*
 * WStep over a row map. Each accessor reads one S_ column, the flag accessors treat only "1" as
 * true, and TRENDS holds the step's trend list.
 */
package jt.classic.system.workflow.impl;

import java.util.ArrayList;
import java.util.List;

import jt.classic.system.workflow.WFlow;
import jt.classic.system.workflow.WStep;

public class WStepImpl extends WItemImpl implements WStep {
	// 步骤所属的流程
	private WFlow flow;

	public WStepImpl() {
	}

	public WStepImpl(WFlow flow) {
		this.flow = flow;
	}

	public String id() {
		return get("S_ID");
	}

	public String ikey() {
		return get("S_KEY");
	}

	public int ino() {
		// An empty S_NO gives 0 and "12" gives 12. Any other non-numeric text makes parseInt throw
		// NumberFormatException.
		return get("S_NO").equals("") ? 0 : Integer.parseInt(get("S_NO"));
	}

	public String iname() {
		return get("S_NAME");
	}

	public String idefaultTrendName() {
		return get("S_TNAME");
	}

	public String imemo() {
		return get("S_MEMO");
	}

	/**
	 * Coordinates are returned as the stored text; nothing here parses them.
	 */
	public String ixCoordinate() {
		return get("S_XC");
	}

	public String iyCoordinate() {
		return get("S_YC");
	}

	public String itype() {
		return get("S_TYPE");
	}

	public String iroleids() {
		return get("S_ROLEID");
	}

	public String irolenames() {
		return get("S_ROLENAME");
	}

	public String iguids() {
		return get("S_GUID");
	}

	public String igunames() {
		return get("S_GUNAME");
	}

	public String iscorr() {
		return get("S_CORR");
	}

	public String ipara() {
		return get("S_PARA");
	}

	public String iparavalue() {
		return get("S_PARAVALUE");
	}

	public String inner() {
		return get("S_INNER");
	}

	public boolean itrans() {
		// itrans, iopinion and iopinionQuery are true only for the exact value "1".
		return get("S_TRANS").equals("1");
	}

	public String isenders() {
		return get("S_SENDERS");
	}

	public String icc() {
		return get("S_CC");
	}

	public boolean iopinion() {
		return get("S_OPINION").equals("1");
	}

	public String iopinionView() {
		return get("S_OPINIONVIEW");
	}

	public boolean iopinionQuery() {
		return get("S_OPINIONQUERY").equals("1");
	}

	public String iplugXML() {
		return get("S_PLUGXML");
	}

	public String istatus() {
		return get("S_STATUS");
	}

	public List itrend() {
		List trends = (List)resource.get("TRENDS");
		// A missing TRENDS entry gives a new empty list instead of null.
		return trends != null ? trends : new ArrayList();
	}
}
