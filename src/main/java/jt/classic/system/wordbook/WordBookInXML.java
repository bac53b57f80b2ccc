package jt.classic.system.wordbook;

/**
 * Static lookups that go through XWordbookMain rather than the in-memory map of WordBookInDB.
 */
public class WordBookInXML {
	public static XWordbook getWordBookItem(String tp, String id) {
		/**
		 * Returns the item with the given id from the wordbook of the given type.
		 * Returns null if the type or the item does not exist.
		 */
		XWordbookQuery query = XWordbookMain.getInstance().getWordbookQuery(tp);
		XWordbook wb = null;

		if(query != null) {
			wb = query.query(id);
		}

		return wb;
	}

	public static String getWordBookItemName(String tp, String id) {
		/**
		 * Returns the name of the specified item of the specified type,
		 * or an empty string if the type or the item does not exist.
		 */
		XWordbookMain wbmain = XWordbookMain.getInstance();
		XWordbookQuery query = wbmain.getWordbookQuery(tp);
		String name = "";

		if(query != null) {
			XWordbook wb = query.query(id);

			if(wb != null) {
				name = wb.getName();
			}
		}

		return name;
	}

	public static String getWordBookItemName(String tp, String id, String defaultValue) {
		/**
		 * Returns the name of the specified item of the specified type.
		 * If the type or the item does not exist, returns defaultValue (or an empty string when it is null).
		 */
		XWordbookMain wbmain = XWordbookMain.getInstance();
		XWordbookQuery query = wbmain.getWordbookQuery(tp);
		String name = (defaultValue != null ? defaultValue : "");

		if(query != null) {
			XWordbook wb = query.query(id);

			if(wb != null) {
				name = wb.getName();
			}
		}

		return name;
	}

	public static String getWordBookItemDesc(String tp, String id, String defaultValue) {
		/**
		 * Returns the "desc" property of the specified item of the specified type.
		 * If the type or the item does not exist, returns defaultValue (or an empty string when it is null).
		 */
		XWordbookMain wbmain = XWordbookMain.getInstance();
		XWordbookQuery query = wbmain.getWordbookQuery(tp);
		// A found item's "desc" replaces the default exactly as returned, even if that is null.
		String name = (defaultValue != null ? defaultValue : "");

		if(query != null) {
			XWordbook wb = query.query(id);

			if(wb != null) {
				name = wb.getContent("desc");
			}
		}

		return name;
	}

	public static String getWordBookItemAttribute(String tp, String id, String attName, String defaultValue) {
		/**
		 * Returns the "attName" attribute of the specified item of the specified type.
		 * If the type or the item does not exist, returns defaultValue.
		 */
		XWordbookMain wbmain = XWordbookMain.getInstance();
		XWordbookQuery query = wbmain.getWordbookQuery(tp);
		// A null defaultValue is passed through unchanged. A found item always replaces it with
		// getContent's result, whatever that is.
		String attValue = defaultValue;

		if(query != null) {
			XWordbook wb = query.query(id);

			if(wb != null) {
				attValue = wb.getContent(attName);
			}
		}

		return attValue;
	}
}
