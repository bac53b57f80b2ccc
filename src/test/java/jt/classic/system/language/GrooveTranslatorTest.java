/*
 * Exercises the translator singleton's load. It covers switching languages, label lookup that
 * falls back to the empty string, skipping a reload of the current language, and keeping that
 * language when a load fails.
 */
package jt.classic.system.language;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Map;

import jt.classic.system.ISystemException;
import jt.classic.system.wordbook.XWordbookMain;

import org.junit.jupiter.api.Test;

public class GrooveTranslatorTest {
	@Test
	public void loadFillsTheLabelsOfTheLanguage() throws Exception {
		GrooveTranslator trans = GrooveTranslator.getInstance();
		trans.load(GrooveTranslator.SIMPLIFIEDCHINESE);
		// Captured before the switch to English. The last check expects it to still hold the
		// Chinese label, so load must build a new package rather than refill this one.
		Map handedOut = trans.getLangPackage();
		trans.load(GrooveTranslator.ENGLISH);

		assertEquals(GrooveTranslator.ENGLISH, trans.getLang());
		assertEquals("Log out", trans.getLangLabel("login", "logout"));
		assertEquals("", trans.getLangLabel("login", "none"));
		assertEquals("", trans.getLangLabel("none", "logout"));
		assertEquals("Cancel", ((Map)((Map)trans.getLangPackage().get("common")).get("cancel")).get("wname"));
		assertEquals("退出", ((Map)((Map)handedOut.get("login")).get("logout")).get("wname"));
	}

	@Test
	public void theSameLanguageIsNotLoadedAgainAndAFailedLoadKeepsTheLanguage() throws Exception {
		GrooveTranslator trans = GrooveTranslator.getInstance();
		trans.load(GrooveTranslator.SIMPLIFIEDCHINESE);
		// Empties the common type under the Chinese file name. The next load of the same language
		// still answers 确定, which shows that it does not reread the dictionary.
		XWordbookMain.getInstance().setWord("common", new ArrayList(), GrooveTranslator.SIMPLIFIEDCHINESE);

		trans.load(GrooveTranslator.SIMPLIFIEDCHINESE);
		assertEquals("确定", trans.getLangLabel("common", "ok"));

		assertThrows(ISystemException.class, () -> trans.load("none.lang"));
		assertEquals(GrooveTranslator.SIMPLIFIEDCHINESE, trans.getLang());
		assertEquals("确定", trans.getLangLabel("common", "ok"));
	}
}
