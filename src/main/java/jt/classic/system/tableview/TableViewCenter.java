/*
 * Singleton that reads the table view ID file once, on the first getInstance, into a map from ID
 * to TableView. Later lookups never touch the file.
 */
package jt.classic.system.tableview;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.limp.basework.console.XSystemConfig;

/**
 * 表视图中心：系统目录下conf/tableview.txt中每行一个表视图ID（#起为注释）。
 */
public class TableViewCenter {
	private static TableViewCenter center;
	private Map views = new HashMap();

	public static synchronized TableViewCenter getInstance() {
		if(center == null) {
			center = new TableViewCenter();
		}
		return center;
	}

	private TableViewCenter() {
		File file = new File(new File(XSystemConfig.config().getProperty("XSYSTEM_SYSTEM_HOME"), "conf"), "tableview.txt");
		try {
			List lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
			for(int i = 0; i < lines.size(); i++) {
				// Lines are trimmed first, so "  #x" counts as a comment and " v1 " is stored as
				// "v1". A repeated ID keeps a single entry.
				String id = ((String)lines.get(i)).trim();
				if(!id.equals("") && !id.startsWith("#")) {
					views.put(id, new TableView(id));
				}
			}
		} catch(Exception ex) {
			// A missing or unreadable file makes the constructor throw. The singleton then stays
			// null and the next getInstance tries again.
			throw new IllegalStateException("table view file(" + file.getAbsolutePath() + ") can not be read.", ex);
		}
	}

	/**
	 * 未知ID为null。
	 */
	public TableView getTableView(String id) {
		return (TableView)views.get(id);
	}
}
