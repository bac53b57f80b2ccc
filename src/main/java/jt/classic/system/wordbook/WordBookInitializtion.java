/*
 * Reads wordbook XML files found under the system home and registers them in XWordbookMain. Each
 * child of a file's root element becomes a wordbook: its element name is the type key, its desc
 * attribute the description, and its item children the entries, sorted by their idx attribute. A
 * linkbook child instead names another file, which is read the same way, and its entries are
 * credited to the file that holds the link. load scans the whole folder, reload(fileName) reads a
 * single file, and both go through loadWordBook.
 */
package jt.classic.system.wordbook;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jt.classic.system.ISystemException;
import jt.classic.system.init.AbstractInitializtion;
import jt.classic.system.wordbook.impl.WordbookImpl;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.limp.basework.console.XSystemConfig;
import org.limp.mine.FileTool;
import org.limp.mine.StringTool;

/**
 * <p>Description: basic data load initialization class </p>
 */
public class WordBookInitializtion extends AbstractInitializtion {
	/**
	 * Root child name that marks a link to another file rather than a wordbook.
	 */
	private static String LINKELEMENT = "linkbook";

	/**
	 * If the configured folder is not a directory, nothing is loaded and no error is raised;
	 * File.listFiles does not promise any order, so files may be read in any sequence.
	 */
	public void load() throws ISystemException {
		/**
		 * to complete the basic data load
		 */
		String syshome = XSystemConfig.config().getProperty("XSYSTEM_SYSTEM_HOME");
		String folderPath = XSystemConfig.config().getProperty("XSYSTEM_BIZKIT_WORDBOOK");
		File folder = new File(syshome, folderPath);

		if(folder.isDirectory()) {
			File[] files = folder.listFiles(new WordbookFileFilter());

			if(files != null && files.length > 0) {
				for(int i = 0; i < files.length; i++) {
					// The first file that fails stops the loop; wordbooks already registered from
					// earlier files stay in place.
					try { loadWordBook(files[i]); }
					catch(Exception ex) { throw new ISystemException("wordbook initializtion error,", ex); }
				}
			}
		}
	}

	public void reload() throws ISystemException {
		load();
	}

	/**
	 * The name is resolved inside the wordbook folder and is not checked first, so a missing file
	 * surfaces as the reader's exception, wrapped in ISystemException.
	 */
	public void reload(String fileName) throws ISystemException {
		/**
		 * To reloading of the basic data
		 */
		String syshome = XSystemConfig.config().getProperty("XSYSTEM_SYSTEM_HOME");
		String folderPath = XSystemConfig.config().getProperty("XSYSTEM_BIZKIT_WORDBOOK");
		File folder = new File(syshome, folderPath);
		File file = new File(folder, fileName);

		try { loadWordBook(file); }
		catch(Exception ex) { throw new ISystemException("wordbook initializtion error,", ex); }
	}

	public void loadWordBook(File file) throws Exception {
		/**
		 * This method performs loading parameter table
		 */
		XWordbookMain wb = XWordbookMain.getInstance();
		SAXReader reader = new SAXReader();
		// These two SAX features stop the reader from resolving external entities that a wordbook
		// file might declare.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document document = reader.read(file);
		Iterator iter = document.getRootElement().elementIterator();

		while(iter.hasNext()) {
			Element element = (Element)iter.next();
			String key = element.getName();
			String desc = StringTool.checkString(element.attributeValue("desc"));

			if(key.equals(LINKELEMENT)) {
				// For a link, the desc attribute is the folder and the trimmed text is the file
				// name; an empty desc resolves the file directly under the system home.
				loadLinkWordBook(desc, element.getTextTrim(), file);
			} else {
				// The source file name is passed along, so each key is recorded with the file it
				// came from.
				wb.setWord(key, getWordList(element), file.getName());
				wb.setDesc(key, desc);
			}
		}
	}

	private void loadLinkWordBook(String linkFolder, String linkFile, File parentFile) throws Exception {
		/**
		 * Loads a wordbook file linked from parentFile; its entries are registered under parentFile's name
		 */
		String syshome = XSystemConfig.config().getProperty("XSYSTEM_SYSTEM_HOME");
		// A non-empty folder goes through FileTool.wash before it is joined to the system home.
		String folder = (!linkFolder.equals("") ? 
							 FileTool.wash(linkFolder, ".") : "");
		File root = (folder.equals("") ? new File(syshome) : new File(syshome, folder));
		File file = new File(root, linkFile);

		if(file.exists()) {
			XWordbookMain wb = XWordbookMain.getInstance();
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = reader.read(file);
			Iterator iter = document.getRootElement().elementIterator();

			while(iter.hasNext()) {
				Element element = (Element)iter.next();
				String key = element.getName();
				String desc = StringTool.checkString(element.attributeValue("desc"));

				if(key.equals(LINKELEMENT)) {
					// Nested links keep passing the original parentFile, so in a chain A to B to C
					// all entries are credited to A.
					loadLinkWordBook(desc, element.getTextTrim(), parentFile);
				} else {
					wb.setWord(key, getWordList(element), parentFile.getName());
					wb.setDesc(key, desc);
				}
			}//end while.
		} else {
			// A missing linked file is only logged; loading of the parent file goes on.
			System.err.println("wordbook(" + parentFile.getAbsolutePath() + 
							   ") link a invalid book(" + file.getAbsolutePath() + ").");
		}
	}

	private List getWordList(Element element) {
		List list = new ArrayList();
		// Only child elements named item are read; any other children are skipped.
		Iterator iter = element.elementIterator("item");

		while(iter.hasNext()) {
			Element item = (Element)iter.next();
			Iterator att = item.attributeIterator();
			String id = StringTool.checkString(item.attributeValue("id"));
			String name = StringTool.checkString(item.getText());
			WordbookImpl wb = new WordbookImpl(id, name);

			// Every attribute, including id and idx, is copied into the item's content, which is
			// how getContent("desc") and the idx sort find their values.
			while(att.hasNext()) {
				Attribute attribute = (Attribute)att.next();
				wb.setContent(attribute.getName(), StringTool.checkString(attribute.getText()));
			}

			list.add(wb);
		}

		WBItemComparator comp = new WBItemComparator();
		// Collections.sort is stable, so items with equal idx keep their document order.
		Collections.sort(list, comp);
		return list;
	}

	private class WordbookFileFilter implements FileFilter {
		public boolean accept(File file) {
			/**
			 * FileFilter接口实现方法
			 * 判断文件是否XML文件，即是否以".xml"为扩展名称
			 */
			if(file.isFile()) {
				String fileName = file.getName();
				// For "colors.xml" the part after the last dot is "xml" and the file is accepted;
				// "colors.XML" gives "XML" and is rejected, because the check is case-sensitive.
				String expandName = ((fileName.lastIndexOf(".") > -1) && 
					  (fileName.lastIndexOf(".") < fileName.length()) ? 
											  fileName.substring(fileName.lastIndexOf(".")+1) : "");
				return expandName.equals("xml");
			} else {
				return false;
			}
		}
	}

	private class WBItemComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			XWordbook c1 = (XWordbook)o1;
			XWordbook c2 = (XWordbook)o2;
			String c1idx = StringTool.checkString(c1.getContent("idx"), "");
			String c2idx = StringTool.checkString(c2.getContent("idx"), "");

			// idx is compared as text rather than as a number, so "10" sorts before "9".
			if(c1idx.compareTo(c2idx) < 0) {
				return -1;
			} else if(c1idx.compareTo(c2idx) == 0) {
				return 0;
			} else {
				return 1;
			}
		}
	}
}
