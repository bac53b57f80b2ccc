package org.limp.mine.annex;

import java.util.Map;

/**
 * Replacement for the framework's annex description: one row of ISYS_ANNEX, with the link
 * string, the physical path and, for a copy, the content that the transactor adds to it.
 */
public class AnnexInfo {
	private Map row;

	public AnnexInfo(Map row) {
		this.row = row;
	}

	public String getID() {
		return (String)row.get("A_ID");
	}

	public String getName() {
		return (String)row.get("A_NAME");
	}

	public String getType() {
		return (String)row.get("A_TYPE");
	}

	public String getFullName() {
		return getType().equals("") ? getName() : getName() + "." + getType();
	}

	public String getFieldName() {
		return (String)row.get("A_FIELD");
	}

	public String getRepository() {
		return (String)row.get("A_REPOSITORY");
	}

	public String getPath() {
		return (String)row.get("A_PATH");
	}

	public String getLocation() {
		return (String)row.get("A_LOCATION");
	}

	public String getThumb() {
		return (String)row.get("A_THUMB");
	}

	public String getStatus() {
		return (String)row.get("A_STATUS");
	}

	public String getPhysicalPath() {
		return (String)row.get("PHYSICALPATH");
	}

	public String getLinkString() {
		return (String)row.get("LINKSTRING");
	}

	public void setLinkString(String linkString) {
		row.put("LINKSTRING", linkString);
	}

	public byte[] getContent() {
		return (byte[])row.get("CONTENT");
	}

	public void setContent(byte[] content) {
		row.put("CONTENT", content);
	}

	public Map getResource() {
		return row;
	}
}
