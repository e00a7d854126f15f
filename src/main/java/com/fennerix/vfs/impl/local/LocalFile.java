/*
 * Backs IFile with one java.nio Path and hands each operation to Files, so missing files,
 * permissions and I/O failures surface as the exceptions Files throws.
 */
package com.fennerix.vfs.impl.local;

import com.fennerix.vfs.IFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class LocalFile implements IFile {

	private final Path path;
	
	public LocalFile(Path path) {
		this.path = path;
	}
	
	public Path getPath() {
		return path;
	}
	
	@Override
	public String getName() {
		return path.getFileName().toString();
	}
	
	@Override
	public long getSize() throws IOException {
		return Files.size(path);
	}
	
	@Override
	public boolean isWritable() {
		// Files.isWritable yields false for a missing path as well as for a read-only one.
		return Files.isWritable(path);
	}
	
	@Override
	public InputStream read() throws IOException {
		return Files.newInputStream(path);
	}
	
	@Override
	public OutputStream write() throws IOException {
		// With no open options, Files.newOutputStream creates the file or truncates an existing
		// one, as the IFile contract requires.
		return Files.newOutputStream(path);
	}
	
	@Override
	public void delete() throws IOException {
		Files.delete(path);
	}
	
	/**
	 * Overwrites the target.
	 */
	public void copy(String targetPath) throws IOException {
		// A relative targetPath resolves against the working directory, and the target's parent
		// folder must already exist.
		Files.copy(path, Paths.get(targetPath), StandardCopyOption.REPLACE_EXISTING);
	}
	
	@Override
	public String toString() {
		return path.toString();
	}
	
}
