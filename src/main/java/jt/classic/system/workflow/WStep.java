/*
 * Read access to one workflow step: identity, number, name, coordinates, type, roles and users,
 * opinion settings, status and outgoing trends. reload replaces its data.
 */
package jt.classic.system.workflow;

import java.util.List;
import java.util.Map;

/**
 * 工作流步骤。
 */
public interface WStep {
	public void reload(Map info);
	public Map getResource();
	public String id();
	public String ikey();
	/**
	 * Step number; WFlow.istepByNo matches on this value.
	 */
	public int ino();
	public String iname();
	public String idefaultTrendName();
	public String imemo();
	public String ixCoordinate();
	public String iyCoordinate();
	public String itype();
	public String iroleids();
	public String irolenames();
	public String iguids();
	public String igunames();
	public String iscorr();
	public String ipara();
	public String iparavalue();
	public String inner();
	public boolean itrans();
	public String isenders();
	public String icc();
	public boolean iopinion();
	public String iopinionView();
	public boolean iopinionQuery();
	public String iplugXML();
	public String istatus();
	public List itrend();
}
