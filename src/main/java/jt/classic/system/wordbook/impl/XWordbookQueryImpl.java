/*
 * Linear search by ID over the list it was given; the first match wins.
 */
package jt.classic.system.wordbook.impl;

import java.util.List;

import jt.classic.system.wordbook.XWordbook;
import jt.classic.system.wordbook.XWordbookQuery;

/**
 * 在一列字典项中按ID查询。
 */
public class XWordbookQueryImpl implements XWordbookQuery {
	private List items;

	public XWordbookQueryImpl(List items) {
		this.items = items;
	}

	public XWordbook query(String id) {
		for(int i = 0; i < items.size(); i++) {
			XWordbook wb = (XWordbook)items.get(i);
			// Each item is cast to XWordbook and has getID called on it, so every item needs a
			// non-null ID. A null id never matches.
			if(wb.getID().equals(id)) {
				return wb;
			}
		}
		return null;
	}
}
