package org.limp.mine;

/**
 * Replacement for the framework's image helper.
 */
public class ImageTool {
	public static boolean isImage(String type) {
		String t = StringTool.checkString(type).toLowerCase();
		return t.equals("jpg") || t.equals("jpeg") || t.equals("png") || t.equals("gif") || t.equals("bmp");
	}
}
