package org.limp.mine.annex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Replacement for the framework's uploaded file.
 */
public interface AttFileItem {
	public String getName();
	public InputStream getInputStream() throws IOException;
}
