/*
 * WTrend over a row map. S_ID, TREND_ID, TREND_NAME and TREND_SORT come back as text, and
 * TREND_SELECT is true only when it is "1".
 */
package jt.classic.system.workflow.impl;

import jt.classic.system.workflow.WTrend;

public class WTrendImpl extends WItemImpl implements WTrend {
	public String istepid() {
		return get("S_ID");
	}

	public String itrendid() {
		return get("TREND_ID");
	}

	public String itrendname() {
		return get("TREND_NAME");
	}

	public String itrendno() {
		return get("TREND_SORT");
	}

	public boolean iselect() {
		return get("TREND_SELECT").equals("1");
	}
}
