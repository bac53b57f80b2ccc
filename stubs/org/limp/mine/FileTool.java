package org.limp.mine;

import java.io.File;

/**
 * Replacement for the framework's file helper.
 */
public class FileTool {
	/**
	 * Turns a name whose parts are split by separator (e.g. "conf.wordbook" with ".") into a path.
	 */
	public static String wash(String name, String separator) {
		return name.replace(separator, File.separator);
	}
}
