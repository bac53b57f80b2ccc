/*
 * Tests WordBookInDB in two ways. First, row changes on ISYS_WORDBOOK are made through a real
 * connection and checked by reading the row back with DataTrimmerI. Second, in-memory lookups on
 * the singleton are checked after setWord. row() gives null once no row has the key.
 */
package jt.classic.system.wordbook;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jt.classic.system.database.SystemDataSource;
import jt.classic.system.wordbook.impl.WordbookImpl;

import org.junit.jupiter.api.Test;
import org.limp.mine.DataTrimmerI;

public class WordBookInDBTest {
	private static Map row(Connection conn, String key) {
		return new DataTrimmerI(conn).searchSingleData("SELECT * FROM ISYS_WORDBOOK WHERE WB_KEY = ?", new Object[]{ key });
	}

	@Test
	public void rowsAreInsertedUpdatedAndDeletedByKey() throws Exception {
		Connection conn = SystemDataSource.getInstance().getConnection();
		try {
			WordBookInDB wb = new WordBookInDB(conn);
			// insertWordbook returns the generated WB_ID, and a new row has status "1".
			String id = wb.insertWordbook("db-color", "颜色");
			assertEquals(id, row(conn, "db-color").get("WB_ID"));
			assertEquals("1", row(conn, "db-color").get("WB_STATUS"));

			// The int overload sets WB_STATUS. The String overload sets WB_DESC and also sets the
			// status back to "1".
			wb.updateWordbook("db-color", 0);
			assertEquals("0", row(conn, "db-color").get("WB_STATUS"));
			wb.updateWordbook("db-color", "色彩");
			assertEquals("色彩", row(conn, "db-color").get("WB_DESC"));
			assertEquals("1", row(conn, "db-color").get("WB_STATUS"));

			// Updating or deleting a key with no row doesn't throw.
			wb.updateWordbook("db-none", "x");
			wb.deleteWordbook("db-none");
			wb.deleteWordbook("db-color");
			assertNull(row(conn, "db-color"));
			// This test commits instead of rolling back; by then the db-color row is already
			// deleted, so the commit leaves no row behind.
			conn.commit();
		} finally {
			SystemDataSource.closeConnection(conn);
		}
	}

	@Test
	public void theMapAnswersItemsByTrimmedTypeOrDefaults() {
		WordbookImpl red = new WordbookImpl("r", "红");
		red.setContent("desc", "red one");
		List list = new ArrayList();
		list.add(red);
		WordBookInDB wb = WordBookInDB.getInstance();
		wb.setWord("db-map", list);

		// The type key is trimmed, so " db-map " finds the list. An unknown type gives null.
		assertSame(red, wb.getWordbookQuery(" db-map ").query("r"));
		assertNull(wb.getWordbookQuery("db-none"));
		assertSame(red, wb.getWordBookItem("db-map", "r"));
		assertEquals("红", wb.getWordBookItemName("db-map", "r"));
		// A missing item gives "" from the two-argument name lookup, but the given default (null
		// here) from the three-argument form.
		assertEquals("", wb.getWordBookItemName("db-map", "x"));
		assertNull(wb.getWordBookItemName("db-map", "x", null));
		assertEquals("red one", wb.getWordBookItemDesc("db-map", "r", "无"));
		assertEquals("无", wb.getWordBookItemDesc("db-map", "x", "无"));
		// An attribute the item lacks gives the default. "desc", set through setContent, is
		// returned both as the description and as an attribute.
		assertEquals("无", wb.getWordBookItemAttribute("db-map", "r", "idx", "无"));
		assertEquals("red one", wb.getWordBookItemAttribute("db-map", "r", "desc", "无"));
	}
}
