/*
 * Builds a small wordbook home under target/wordbook-home, points XSYSTEM_SYSTEM_HOME at it, and
 * checks WordBookInitializtion's load and reload through XWordbookMain and WordBookInXML's static
 * lookups. The property affects the whole JVM, so its earlier value is saved before each test and
 * restored after it. Each test runs load first because every lookup reads what load registered.
 */
package jt.classic.system.wordbook;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import jt.classic.system.ISystemException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class WordBookInitializtionTest {
	private File home = new File("target/wordbook-home");
	private String systemHome;

	/**
	 * Wraps the fragment in an XML declaration and a root element, creating the parent folders.
	 */
	private void write(String path, String xml) throws Exception {
		File file = new File(home, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + xml + "</root>").getBytes(StandardCharsets.UTF_8));
	}

	@BeforeEach
	public void writeWordbooks() throws Exception {
		// colors.xml links to sizes.xml with desc "links.sub", which is found at links/sub under
		// home. It also links to missing.xml, which is never written, and the test still expects
		// load to succeed.
		write("wordbook/colors.xml", "<color desc=\"颜色\"><item id=\"r\" idx=\"2\" desc=\"red one\">红</item>"
				+ "<item id=\"g\" idx=\"1\">绿</item></color><linkbook desc=\"links.sub\">sizes.xml</linkbook>"
				+ "<linkbook desc=\"links\">missing.xml</linkbook>");
		// A linkbook with an empty desc points at top.xml, which is written at the home root.
		write("links/sub/sizes.xml", "<size><item id=\"s\">小</item></size><linkbook desc=\"\">top.xml</linkbook>");
		write("top.xml", "<shape><item id=\"o\">圆</item></shape>");
		systemHome = System.getProperty("XSYSTEM_SYSTEM_HOME");
		System.setProperty("XSYSTEM_SYSTEM_HOME", home.getPath());
	}

	@AfterEach
	public void restoreHome() {
		// Clears the property if it was unset before, so later tests don't see this home.
		if(systemHome == null) {
			System.clearProperty("XSYSTEM_SYSTEM_HOME");
		} else {
			System.setProperty("XSYSTEM_SYSTEM_HOME", systemHome);
		}
	}

	@Test
	public void loadReadsTheFolderFollowsLinksAndSortsByIdx() throws Exception {
		new WordBookInitializtion().load();

		// The file map is keyed by file name. Its value is a list of Object[]{type name, item
		// list}, and colors.xml holds three such entries.
		List types = (List)XWordbookMain.getInstance().getWordbookFileMap().get("colors.xml");
		assertEquals(3, types.size());
		List colors = (List)((Object[])types.get(0))[1];
		assertEquals("color", ((Object[])types.get(0))[0]);
		// Items are ordered by idx: g (idx 1) comes before r (idx 2), though r comes first in the
		// file.
		assertEquals("g", ((XWordbook)colors.get(0)).getID());
		assertEquals("r", ((XWordbook)colors.get(1)).getID());
		// size and shape are defined only in linked files, yet both are found, so the links are
		// followed two levels deep.
		assertEquals("小", WordBookInXML.getWordBookItemName("size", "s"));
		assertEquals("圆", WordBookInXML.getWordBookItemName("shape", "o"));
	}

	@Test
	public void lookupsAnswerTheItemOrTheirDefaults() throws Exception {
		new WordBookInitializtion().load();

		assertEquals("红", WordBookInXML.getWordBookItem("color", "r").getName());
		assertNull(WordBookInXML.getWordBookItem("color", "x"));
		assertEquals("", WordBookInXML.getWordBookItemName("nocolor", "r"));
		assertEquals("无", WordBookInXML.getWordBookItemName("color", "x", "无"));
		// Unlike WordBookInDB, a null default gives "" for a missing item.
		assertEquals("", WordBookInXML.getWordBookItemName("color", "x", null));
		assertEquals("red one", WordBookInXML.getWordBookItemDesc("color", "r", "无"));
		assertEquals("无", WordBookInXML.getWordBookItemDesc("color", "x", "无"));
		// idx is returned as the string "2". An unknown attribute gives null even when a default
		// is passed, and so does an unknown type.
		assertEquals("2", WordBookInXML.getWordBookItemAttribute("color", "r", "idx", null));
		assertNull(WordBookInXML.getWordBookItemAttribute("color", "r", "colour", "无"));
		assertNull(WordBookInXML.getWordBookItemAttribute("nocolor", "r", "idx", null));
	}

	@Test
	public void reloadReadsOneFileAgain() throws Exception {
		new WordBookInitializtion().load();
		// Rewrites colors.xml so that it holds only r, now named 赤.
		write("wordbook/colors.xml", "<color><item id=\"r\">赤</item></color>");

		// reload reads only the named file again: r takes its new name and g is gone. A file name
		// that was never loaded throws ISystemException.
		new WordBookInitializtion().reload("colors.xml");

		assertEquals("赤", WordBookInXML.getWordBookItemName("color", "r"));
		assertNull(WordBookInXML.getWordBookItem("color", "g"));
		assertThrows(ISystemException.class, () -> new WordBookInitializtion().reload("none.xml"));
	}
}
