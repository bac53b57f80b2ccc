package org.limp.mine.annex.transactor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.limp.basework.SimpleBean4Table;
import org.limp.basework.impl.SimpleBean4TableImpl;
import org.limp.basework.tools.BaseworkUtil;
import org.limp.mine.DataTrimmerI;
import org.limp.mine.ImageTool;
import org.limp.mine.RandomUtil;
import org.limp.mine.annex.AnnexInfo;
import org.limp.mine.annex.AnnexItem;
import org.limp.mine.annex.AttFileItem;

/**
 * Replacement for the framework's annex store, named by XSYSTEM_ANNEX_TRANSACTOR: each file lies
 * under realpath + the free or restrict home + a dated folder, with one row in ISYS_ANNEX; an
 * image's thumbnail, a copy of its bytes, lies under realpath + /temp-store + the same folder.
 * The caller commits the connection.
 */
public class DiscAnnexTransactor implements AnnexTransactor {
	private Connection conn;
	private String realpath;
	private String restrictHome;
	private String freeHome;
	private boolean free;

	public void needHelp(Connection conn) {
		this.conn = conn;
	}

	public void setHome(String realpath, String restrictHome, String freeHome) {
		this.realpath = realpath;
		this.restrictHome = restrictHome;
		this.freeHome = freeHome;
	}

	public void setFreeHome(boolean free) {
		this.free = free;
	}

	public List save(AnnexItem item) throws AnnexTransactorException {
		List list = new ArrayList();
		Iterator fields = item.getFieldNames().iterator();
		while(fields.hasNext()) {
			list.addAll(save(item, (String)fields.next()));
		}
		return list;
	}

	public List save(AnnexItem item, String fieldName) throws AnnexTransactorException {
		AttFileItem file = item.getAnnexFile(fieldName);
		List list = new ArrayList();
		if(file != null) {
			try {
				InputStream in = file.getInputStream();
				byte[] content = readAll(in);
				in.close();
				list.add(store(item.getObjectId(), item.getObjectName(), fieldName, file.getName(), content));
			} catch(AnnexTransactorException ex) {
				throw ex;
			} catch(Exception ex) {
				throw new AnnexTransactorException("save annex[" + fieldName + "] error.", ex);
			}
		}
		return list;
	}

	public AnnexInfo select(String id) {
		List list = query("SELECT * FROM ISYS_ANNEX WHERE A_ID = ?", new Object[]{ id });
		return list.isEmpty() ? null : (AnnexInfo)list.get(0);
	}

	public List select(String objectName, String objectId) {
		return query("SELECT * FROM ISYS_ANNEX WHERE OBJ_NAME = ? AND OBJ_ID = ? ORDER BY A_ID",
					 new Object[]{ objectName, objectId });
	}

	public AnnexInfo select(String objectName, String fieldName, String objectId) {
		List list = selects(objectName, fieldName, objectId);
		return list.isEmpty() ? null : (AnnexInfo)list.get(0);
	}

	public List selects(String objectName, String fieldName, String objectId) {
		return query("SELECT * FROM ISYS_ANNEX WHERE OBJ_NAME = ? AND A_FIELD = ? AND OBJ_ID = ? ORDER BY A_ID",
					 new Object[]{ objectName, fieldName, objectId });
	}

	public byte[] annexConent(String id) throws AnnexTransactorException {
		AnnexInfo info = existing(id);
		try {
			return Files.readAllBytes(new File(info.getPhysicalPath()).toPath());
		} catch(Exception ex) {
			throw new AnnexTransactorException("annex[" + id + "]'s file can not be read.", ex);
		}
	}

	/**
	 * A detached copy of the annex's description; copy stores it as a new annex.
	 */
	public AnnexInfo clone(String id) throws AnnexTransactorException {
		return existing(id);
	}

	public void copy(AnnexInfo info) throws AnnexTransactorException {
		Map row = info.getResource();
		AnnexInfo copy = store((String)row.get("OBJ_ID"), (String)row.get("OBJ_NAME"), info.getFieldName(),
							   info.getFullName(), info.getContent());
		row.putAll(copy.getResource());
	}

	public void delete(String id) throws AnnexTransactorException {
		AnnexInfo info = existing(id);
		try {
			SimpleBean4Table bean = new SimpleBean4TableImpl("ISYS_ANNEX");
			bean.getResource().put("aid", id);
			new BaseworkUtil().manualDelete1(bean, conn);
		} catch(Exception ex) {
			throw new AnnexTransactorException("delete annex[" + id + "] error.", ex);
		}
		new File(info.getPhysicalPath()).delete();
	}

	public void download(String id, HttpServletResponse response) throws Exception {
		AnnexInfo info = existing(id);
		byte[] content = annexConent(id);
		response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(info.getFullName(), "UTF-8"));
		response.setContentType("application/x-msdownload");
		response.setContentLength(content.length);
		OutputStream out = response.getOutputStream();
		out.write(content);
		out.flush();
	}

	private AnnexInfo existing(String id) throws AnnexTransactorException {
		AnnexInfo info = select(id);
		if(info == null) {
			throw new AnnexTransactorException("annex[" + id + "] is not exits.");
		}
		return info;
	}

	private AnnexInfo store(String objectId, String objectName, String fieldName, String fileName,
							byte[] content) throws AnnexTransactorException {
		int dot = fileName.lastIndexOf(".");
		String type = (dot > -1 ? fileName.substring(dot + 1) : "");
		String stored = RandomUtil.getRandomString(16) + (dot > -1 ? "." + type : "");
		String path = "/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/";
		String home = (free ? freeHome : restrictHome);
		try {
			write(new File(new File(realpath, home), path), stored, content);
			if(ImageTool.isImage(type)) {
				write(new File(realpath, "temp-store" + path), stored, content);
			}
			SimpleBean4Table bean = new SimpleBean4TableImpl("ISYS_ANNEX");
			bean.getResource().put("oid", objectId);
			bean.getResource().put("oname", objectName);
			bean.getResource().put("afield", fieldName);
			bean.getResource().put("aname", (dot > -1 ? fileName.substring(0, dot) : fileName));
			bean.getResource().put("atype", type);
			bean.getResource().put("afile", stored);
			bean.getResource().put("apath", path);
			bean.getResource().put("arepository", home);
			bean.getResource().put("alocation", (free ? "free" : "restrict"));
			bean.getResource().put("athumb", (ImageTool.isImage(type) ? stored : ""));
			bean.getResource().put("astatus", "1");
			Map row = new BaseworkUtil().manualSave1(bean, conn);
			return select((String)row.get("A_ID"));
		} catch(Exception ex) {
			throw new AnnexTransactorException("store annex(" + fileName + ") error.", ex);
		}
	}

	private static void write(File folder, String name, byte[] content) throws Exception {
		folder.mkdirs();
		OutputStream out = new FileOutputStream(new File(folder, name));
		out.write(content);
		out.close();
	}

	private List query(String sql, Object[] params) {
		List rows = new DataTrimmerI(conn).searchMultiData(sql, params);
		List list = new ArrayList();
		for(int i = 0; i < rows.size(); i++) {
			Map row = (Map)rows.get(i);
			String file = row.get("A_PATH") + (String)row.get("A_FILE");
			row.put("LINKSTRING", file);
			row.put("PHYSICALPATH", new File(new File(realpath, (String)row.get("A_REPOSITORY")), file).getPath());
			list.add(new AnnexInfo(row));
		}
		return list;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int count;
		while((count = in.read(b)) != -1) {
			out.write(b, 0, count);
		}
		return out.toByteArray();
	}
}
