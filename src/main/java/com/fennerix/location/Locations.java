package com.fennerix.location;

import com.fennerix.vfs.IFolder;
import com.fennerix.vfs.impl.local.LocalFolder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class Locations {

	/**
	 * The folder name under the location's root, or its subFolder where one is given; created if
	 * missing.
	 */
	public static IFolder getDataFolder(Location location, String name, String subFolder) throws IOException {
		Path folder = location.getRoot().resolve(name);
		return new LocalFolder(Files.createDirectories(subFolder == null ? folder : folder.resolve(subFolder)));
	}
	
}
