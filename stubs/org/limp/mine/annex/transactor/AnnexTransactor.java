package org.limp.mine.annex.transactor;

import java.sql.Connection;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.limp.mine.annex.AnnexInfo;
import org.limp.mine.annex.AnnexItem;

/**
 * Replacement for the framework's annex store: the members AnnexTool calls.
 */
public interface AnnexTransactor {
	public void needHelp(Connection conn);
	public void setHome(String realpath, String restrictHome, String freeHome);
	public void setFreeHome(boolean free);
	public List save(AnnexItem item) throws AnnexTransactorException;
	public List save(AnnexItem item, String fieldName) throws AnnexTransactorException;
	public AnnexInfo select(String id);
	public List select(String objectName, String objectId);
	public AnnexInfo select(String objectName, String fieldName, String objectId);
	public List selects(String objectName, String fieldName, String objectId);
	public byte[] annexConent(String id) throws AnnexTransactorException;
	public AnnexInfo clone(String id) throws AnnexTransactorException;
	public void copy(AnnexInfo info) throws AnnexTransactorException;
	public void delete(String id) throws AnnexTransactorException;
	public void download(String id, HttpServletResponse response) throws Exception;
}
