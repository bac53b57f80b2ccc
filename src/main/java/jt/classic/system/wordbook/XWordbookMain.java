/*
 * Singleton dictionary store. setWord files each type's item list both by type and under its
 * source file name, and setDesc keeps a description per type. getWordbookQuery wraps a type's
 * current list for lookup by ID.
 */
package jt.classic.system.wordbook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jt.classic.system.wordbook.impl.XWordbookQueryImpl;

/**
 * 由XML文件装载的字典：按类型保存字典项，并记下每个文件装载的类型。
 */
public class XWordbookMain {
	private static XWordbookMain main;
	private Map wordMap = new HashMap();
	private Map descMap = new HashMap();
	// 文件名 -> List of Object[]{类型, 字典项}
	private Map fileMap = new HashMap();

	public static synchronized XWordbookMain getInstance() {
		if(main == null) {
			main = new XWordbookMain();
		}
		return main;
	}

	private XWordbookMain() {
	}

	/**
	 * 同一类型再次装载时替换原有的字典项，在文件的列表中也替换。
	 */
	public synchronized void setWord(String key, List list, String fileName) {
		wordMap.put(key, list);
		List inFile = (List)fileMap.get(fileName);
		if(inFile == null) {
			inFile = new ArrayList();
			fileMap.put(fileName, inFile);
		}
		for(int i = 0; i < inFile.size(); i++) {
			// Matching on type keeps one pair per type in each file. For example, setting type
			// "common" twice for a.xml leaves one pair that holds the second list.
			if(((Object[])inFile.get(i))[0].equals(key)) {
				inFile.set(i, new Object[]{ key, list });
				return;
			}
		}
		inFile.add(new Object[]{ key, list });
	}

	public synchronized void setDesc(String key, String desc) {
		descMap.put(key, desc);
	}

	/**
	 * 未知类型为null。
	 */
	public synchronized XWordbookQuery getWordbookQuery(String type) {
		List list = (List)wordMap.get(type);
		// Builds a new query on each call over the list stored at that moment. A later setWord for
		// the type puts in a different list, which an existing query does not see.
		return list != null ? new XWordbookQueryImpl(list) : null;
	}

	/**
	 * Returns the live map itself, without copying it and without the lock.
	 */
	public Map getWordbookFileMap() {
		return fileMap;
	}
}
