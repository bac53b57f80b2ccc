package org.limp.basework.analyzer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.limp.basework.ColumnWrap;
import org.limp.basework.Table;

/**
 * Replacement for the framework's table register: the tables of table-register.txt on the
 * classpath. A line "table NAME" opens a table; each line after it is a column:
 * NAME FORMNAME TYPE [primary] [auto].
 */
public class TableRegisterCenter {
	private static TableRegisterCenter center;
	private Map tables = new HashMap();

	public static synchronized TableRegisterCenter getInstance() {
		if(center == null) {
			center = new TableRegisterCenter();
		}
		return center;
	}

	private TableRegisterCenter() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
				TableRegisterCenter.class.getClassLoader().getResourceAsStream("table-register.txt"), "UTF-8"));
			Table table = null;
			String line;
			while((line = reader.readLine()) != null) {
				String[] parts = line.trim().split("\\s+");
				if(line.trim().equals("") || line.trim().startsWith("#")) {
					continue;
				} else if(parts[0].equals("table")) {
					table = new Table(parts[1]);
					tables.put(parts[1], table);
				} else {
					List flags = Arrays.asList(parts).subList(3, parts.length);
					table.addColumn(new ColumnWrap(parts[0], parts[1], parts[2], flags.contains("auto")), flags.contains("primary"));
				}
			}
			reader.close();
		} catch(Exception ex) {
			throw new IllegalStateException("table-register.txt can not be read.", ex);
		}
	}

	public boolean containsTable(String name) {
		return tables.containsKey(name);
	}

	public Table findTable(String name) {
		return (Table)tables.get(name);
	}
}
