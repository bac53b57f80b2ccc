package org.limp.basework.console;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Replacement for the framework's system configuration: the XSYSTEM_* settings are read from
 * xsystem.properties on the classpath; a JVM system property of the same name wins.
 */
public class XSystemConfig {
	private static XSystemConfig config;
	private Properties properties = new Properties();

	public static synchronized XSystemConfig config() {
		if(config == null) {
			config = new XSystemConfig();
		}
		return config;
	}

	private XSystemConfig() {
		try {
			InputStream in = XSystemConfig.class.getClassLoader().getResourceAsStream("xsystem.properties");
			if(in != null) {
				properties.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			}
		} catch(Exception ex) {
			throw new IllegalStateException("xsystem.properties can not be read.", ex);
		}
	}

	public String getProperty(String key) {
		return System.getProperty(key, properties.getProperty(key));
	}
}
