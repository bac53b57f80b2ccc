package org.limp.mine;

/**
 * Replacement for the framework's string helpers.
 */
public class StringTool {
	public static String checkString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	public static String checkString(Object obj, String defaultValue) {
		return obj == null ? defaultValue : obj.toString();
	}

	public static String defaultForEmpty(String str, String defaultValue) {
		return (str == null || str.equals("")) ? defaultValue : str;
	}
}
