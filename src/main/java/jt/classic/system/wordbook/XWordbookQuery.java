package jt.classic.system.wordbook;

/**
 * 一类字典的查询。
 */
public interface XWordbookQuery {
	/**
	 * ID为id的字典项，没有时为null。
	 */
	public XWordbook query(String id);
}
