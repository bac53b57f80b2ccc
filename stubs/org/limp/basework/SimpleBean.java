package org.limp.basework;

import java.util.Map;

/**
 * Replacement for the framework's bean: form names mapped to values.
 */
public interface SimpleBean {
	public Map getResource();
}
