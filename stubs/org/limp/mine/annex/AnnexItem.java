package org.limp.mine.annex;

import java.util.List;
import java.util.Set;

/**
 * Replacement for the framework's upload: the files of a form by field name, and the object
 * they belong to.
 */
public interface AnnexItem {
	public void setObjectId(String objectId);
	public String getObjectId();
	public void setObjectName(String objectName);
	public String getObjectName();
	public Set getFieldNames();
	public List getAnnexFileList();
	public AttFileItem getAnnexFile(String fieldName);
}
