/*
 * Read access to a dictionary item's ID, name and properties by key.
 */
package jt.classic.system.wordbook;

/**
 * 字典项：ID、名称及其属性。
 */
public interface XWordbook {
	public String getID();

	public String getName();

	public String getContent(String key);
}
