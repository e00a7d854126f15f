package com.fennerix.location;

import java.nio.file.Path;

/**
 * A data location of the product: a root folder. Registered as a service with a "type" property
 * (persistent or project).
 */
public class Location {

	private final Path root;
	
	public Location(Path root) {
		this.root = root;
	}
	
	public Path getRoot() {
		return root;
	}
	
}
