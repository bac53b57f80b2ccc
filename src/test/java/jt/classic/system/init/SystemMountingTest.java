/*
 * Checks that mounting loads both steps listed in the initialization files and that their effects
 * show: a dictionary lookup answers and a language is set.
 */
package jt.classic.system.init;

import static org.junit.jupiter.api.Assertions.*;

import jt.classic.system.language.GrooveTranslator;
import jt.classic.system.language.init.GrooveLanguageInitializtion;
import jt.classic.system.wordbook.WordBookInXML;
import jt.classic.system.wordbook.WordBookInitializtion;

import org.junit.jupiter.api.Test;

public class SystemMountingTest {
	@Test
	public void mountLoadsEveryInitializtionOfTheSystemFiles() throws Exception {
		// The singleton is shared, so this mount replaces whatever steps an earlier test loaded.
		SystemMounting mounting = SystemMounting.getInstance();
		mounting.mount(null);

		assertEquals(2, mounting.findAll().size());
		assertTrue(mounting.find(WordBookInitializtion.class.getName()) instanceof WordBookInitializtion);
		assertTrue(mounting.find(GrooveLanguageInitializtion.class.getName()) instanceof GrooveLanguageInitializtion);
		// An unknown class name is expected to give null, not an exception.
		assertNull(mounting.find("no.such.Initializtion"));
		assertEquals("/annex/free", WordBookInXML.getWordBookItemName("proxy-service", "image-service"));
		assertNotNull(GrooveTranslator.getInstance().getLang());
	}
}
