/*
 * Dictionary item with an ID and name fixed at construction and a string property map filled
 * through setContent.
 */
package jt.classic.system.wordbook.impl;

import java.util.HashMap;
import java.util.Map;

import jt.classic.system.wordbook.XWordbook;

/**
 * 字典项实现。
 */
public class WordbookImpl implements XWordbook {
	private String id;
	private String name;
	private Map content = new HashMap();

	public WordbookImpl(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * 没有该属性时为null。
	 */
	public String getContent(String key) {
		return (String)content.get(key);
	}

	public void setContent(String key, String value) {
		// A second value for the same key replaces the first.
		content.put(key, value);
	}
}
