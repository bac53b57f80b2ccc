package org.limp.basework.analyzer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.limp.basework.ColumnWrap;
import org.limp.basework.Table;

/**
 * Replacement for the framework's table register: the tables of every table-register.txt on
 * the classpath. A line "table NAME" opens a table; each line after it is a column:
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
			Enumeration files = TableRegisterCenter.class.getClassLoader().getResources("table-register.txt");
			while(files.hasMoreElements()) {
				read(((URL)files.nextElement()).openStream());
			}
		} catch(Exception ex) {
			throw new IllegalStateException("table-register.txt can not be read.", ex);
		}
	}

	private void read(InputStream in) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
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
	}

	public boolean containsTable(String name) {
		return tables.containsKey(name);
	}

	public Table findTable(String name) {
		return (Table)tables.get(name);
	}
}
