package org.limp.mine.annex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Replacement for the framework's uploaded file that lies on disc; the encoding is that of the
 * upload, which a file on disc does not need.
 */
public class AttDiscFileItemImpl implements AttFileItem {
	private File file;

	public AttDiscFileItemImpl(File file, String encoding) {
		this.file = file;
	}

	public String getName() {
		return file.getName();
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}
}
