/*
 * Fills a table with one old row, then restores an XML export into it that also names an unknown
 * table. It checks the restore log, the replacing rows, that the proxy-service dictionary is back,
 * and that new IDs follow the restored ones.
 */
package jt.classic.system.table;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import jt.classic.system.database.SystemDataSource;
import jt.classic.system.init.SystemMounting;
import jt.classic.system.wordbook.WordBookInXML;
import jt.classic.system.wordbook.XWordbookMain;

import org.junit.jupiter.api.Test;
import org.limp.basework.SimpleBean;
import org.limp.basework.impl.SimpleBeanImpl;
import org.limp.basework.tools.BaseworkUtil;
import org.limp.mine.DataTrimmer;
import org.limp.mine.DataTrimmerI;

public class TableDataRestoreTest {
	@Test
	public void restoreEmptiesAndRefillsEachRegisteredTable() throws Exception {
		Connection conn = SystemDataSource.getInstance().getConnection();
		DataTrimmer trimmer = new DataTrimmer(conn);
		trimmer.execute("CREATE TABLE IF NOT EXISTS T_RESTORE (R_ID BIGINT AUTO_INCREMENT PRIMARY KEY, R_NUM INT, R_NAME VARCHAR(50), R_DATA BLOB)");
		trimmer.execute("INSERT INTO T_RESTORE (R_NAME) VALUES ('old')");
		// Committed so that the old row exists before the restore; afterwards only the two XML
		// rows are expected.
		conn.commit();
		SystemMounting.getInstance().mount(null);
		// Empties proxy-service under its file name. The later image-service lookup still expects
		// /annex/free, which shows that the restore reloads that dictionary.
		XWordbookMain.getInstance().setWord("proxy-service", new ArrayList(), "proxy-service.xml");
		// Blob values travel Base64 encoded; this one must decode back to hello after the restore.
		String hello = Base64.getEncoder().encodeToString("hello".getBytes(StandardCharsets.UTF_8));
		// Row 9 leaves R_NUM empty: the column is expected to be logged as abnormal and stored as
		// null. T_UNKNOWN has no table, so only an error line is expected for it.
		String xml = "<root><table name=\"T_RESTORE\">"
				+ "<rows><column name=\"R_ID\">7</column><column name=\"R_NUM\">3</column><column name=\"R_NAME\">甲</column>"
				+ "<column name=\"R_DATA\">" + hello + "</column></rows>"
				+ "<rows><column name=\"R_ID\">9</column><column name=\"R_NUM\"></column><column name=\"R_NAME\">乙</column></rows>"
				+ "</table><table name=\"T_UNKNOWN\"><rows/></table></root>";

		String log = new TableDataRestore().restore(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

		assertTrue(log.contains("restore table['T_RESTORE'] success, rows size is 2."));
		assertTrue(log.contains("restore table['T_RESTORE']-column['R_NUM'] abnormal."));
		assertTrue(log.contains("restore table['T_UNKNOWN'] error, not found table['T_UNKNOWN']."));
		List rows = new DataTrimmerI(conn).searchMultiData("SELECT * FROM T_RESTORE ORDER BY R_ID", null);
		assertEquals(2, rows.size());
		Map first = (Map)rows.get(0);
		assertEquals("7", first.get("R_ID"));
		assertEquals("3", first.get("R_NUM"));
		assertEquals("hello", new String((byte[])first.get("R_DATA"), StandardCharsets.UTF_8));
		assertEquals("9", ((Map)rows.get(1)).get("R_ID"));
		assertNull(((Map)rows.get(1)).get("R_NUM"));
		assertEquals("/annex/free", WordBookInXML.getWordBookItemName("proxy-service", "image-service"));
		SimpleBean bean = new SimpleBeanImpl();
		bean.getResource().put("rname", "丙");
		// A new row is expected to get ID 10, one past the highest restored ID 9. That requires
		// the restore to move the identity counter past the rows it inserted.
		assertEquals("10", new BaseworkUtil().manualSave("T_RESTORE", bean, conn).get("R_ID"));
		SystemDataSource.closeConnection(conn);
	}
}
