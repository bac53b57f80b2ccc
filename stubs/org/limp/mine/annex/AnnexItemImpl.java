package org.limp.mine.annex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replacement for the framework's upload implementation over a Map of field name to AttFileItem.
 */
public class AnnexItemImpl implements AnnexItem {
	private Map files;
	private String objectId;
	private String objectName;

	public AnnexItemImpl(Map files) {
		this.files = files;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getObjectName() {
		return objectName;
	}

	public Set getFieldNames() {
		return files.keySet();
	}

	public List getAnnexFileList() {
		return new ArrayList(files.values());
	}

	public AttFileItem getAnnexFile(String fieldName) {
		return (AttFileItem)files.get(fieldName);
	}
}
