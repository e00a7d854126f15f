/*
 * Abstracts a file that can be sized, read, rewritten and deleted; LocalFile backs it with a
 * java.nio Path.
 */
package com.fennerix.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IFile {

	String getName();
	
	long getSize() throws IOException;
	
	boolean isWritable();
	
	InputStream read() throws IOException;
	
	/**
	 * Creates or truncates the file.
	 */
	OutputStream write() throws IOException;
	
	void delete() throws IOException;
	
}
