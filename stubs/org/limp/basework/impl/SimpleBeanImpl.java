package org.limp.basework.impl;

import java.util.HashMap;
import java.util.Map;

import org.limp.basework.SimpleBean;

/**
 * Replacement for the framework's bean implementation.
 */
public class SimpleBeanImpl implements SimpleBean {
	private Map resource = new HashMap();

	public Map getResource() {
		return resource;
	}
}
