package com.fennerix.vfs;

import java.io.IOException;
import java.util.List;

public interface IFolder {

	/**
	 * Null where the folder is missing and create is false.
	 */
	IFolder getFolder(String name, boolean create) throws IOException;
	
	/**
	 * Null where there is no such file.
	 */
	IFile getFile(String name);
	
	IFile newFile(String name) throws IOException;
	
	List<IFile> listFiles() throws IOException;
	
	boolean isWritable();
	
}
