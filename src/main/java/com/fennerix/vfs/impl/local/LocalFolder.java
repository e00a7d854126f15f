/*
 * Backs IFolder with a directory Path. Lookups resolve names against it and return null, not an
 * exception, when the entry is absent or of the wrong kind. newFile and listFiles pass on the I/O
 * exceptions that Files throws.
 */
package com.fennerix.vfs.impl.local;

import com.fennerix.vfs.IFile;
import com.fennerix.vfs.IFolder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

public class LocalFolder implements IFolder {

	private final Path path;
	
	public LocalFolder(Path path) {
		this.path = path;
	}
	
	@Override
	public IFolder getFolder(String name, boolean create) throws IOException {
		Path folder = path.resolve(name);
		if (create) {
			// createDirectories also makes missing parents and does nothing for an existing
			// folder, but it throws when a file sits at that name.
			Files.createDirectories(folder);
		}
		return Files.isDirectory(folder) ? new LocalFolder(folder) : null;
	}
	
	@Override
	public IFile getFile(String name) {
		Path file = path.resolve(name);
		return Files.isRegularFile(file) ? new LocalFile(file) : null;
	}
	
	@Override
	public IFile newFile(String name) throws IOException {
		// createFile fails when the name already exists, unlike LocalFile.write, which truncates.
		return new LocalFile(Files.createFile(path.resolve(name)));
	}
	
	@Override
	public List<IFile> listFiles() throws IOException {
		// The stream holds an open directory handle, so it is closed here; subfolders are filtered
		// out.
		try (Stream<Path> files = Files.list(path)) {
			return files.filter(Files::isRegularFile).<IFile>map(LocalFile::new).toList();
		}
	}
	
	@Override
	public boolean isWritable() {
		return Files.isWritable(path);
	}
	
	@Override
	public String toString() {
		return path.toString();
	}
	
}
