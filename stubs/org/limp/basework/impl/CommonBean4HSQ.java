package org.limp.basework.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.limp.mine.annex.AnnexItemImpl;
import org.limp.mine.annex.AttFileItem;

/**
 * Replacement for the framework's request bean: the request's parameters by name (one value as
 * a String, several as a String[]). A multipart request's uploaded files, read from the
 * container's parts, lie by field name in one AnnexItem under org.limp.mine.tools.annex.AnnexItem.
 */
public class CommonBean4HSQ extends SimpleBeanImpl {
	public CommonBean4HSQ(HttpServletRequest request) throws IOException, ServletException {
		Enumeration names = request.getParameterNames();
		while(names.hasMoreElements()) {
			String name = (String)names.nextElement();
			String[] values = request.getParameterValues(name);
			getResource().put(name, values.length == 1 ? (Object)values[0] : values);
		}
		String type = request.getContentType();
		if(type != null && type.toLowerCase().startsWith("multipart/")) {
			Map files = new LinkedHashMap();
			Iterator parts = request.getParts().iterator();
			while(parts.hasNext()) {
				final Part part = (Part)parts.next();
				if(part.getSubmittedFileName() != null && part.getSubmittedFileName().length() > 0) {
					files.put(part.getName(), new AttFileItem() {
						public String getName() {
							return part.getSubmittedFileName();
						}

						public InputStream getInputStream() throws IOException {
							return part.getInputStream();
						}
					});
				}
			}
			getResource().put("org.limp.mine.tools.annex.AnnexItem", new AnnexItemImpl(files));
		}
	}
}
