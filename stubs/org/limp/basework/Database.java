package org.limp.basework;

import org.limp.basework.console.XSystemConfig;

/**
 * Replacement for the framework's database description: the product named in
 * XSYSTEM_DATABASE_URL (jdbc:PRODUCT:...).
 */
public class Database {
	private static Database database = new Database();

	public enum ProdctName {
		ORACLE("oracle");

		private String code;

		ProdctName(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	public static Database getInstance() {
		return database;
	}

	public String getDatabase() {
		return XSystemConfig.config().getProperty("XSYSTEM_DATABASE_URL").split(":")[1];
	}
}
