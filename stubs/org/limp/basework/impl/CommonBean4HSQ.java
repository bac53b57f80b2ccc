package org.limp.basework.impl;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Replacement for the framework's request bean: the request's parameters by name (one value as
 * a String, several as a String[]); an upload handler adds its AnnexItem to the same resource.
 */
public class CommonBean4HSQ extends SimpleBeanImpl {
	public CommonBean4HSQ(HttpServletRequest request) {
		Enumeration names = request.getParameterNames();
		while(names.hasMoreElements()) {
			String name = (String)names.nextElement();
			String[] values = request.getParameterValues(name);
			getResource().put(name, values.length == 1 ? (Object)values[0] : values);
		}
	}
}
