/*
 * Lists each kind of backup with its location, the number of copies to keep and the folder
 * segments below the backup folder; BackedSave reads all three values when writing.
 */
package com.fennerix.backup;

public enum BackupType {

	ITSERVICE(BackupLocation.PROJECT, 14, "servicemapper", "services"),
	ITSERVICESPECS(BackupLocation.PROJECT, 14, "servicemapper", "servicespecs"),
	DISCOVERYSCOPE(BackupLocation.PROJECT, 14, "discovery", "discoveryscope"),
	DATASOURCES(BackupLocation.PROJECT, 14, "discovery", "datasources"),
	GROUPSANDUSERS(BackupLocation.PERSISTENT, 14, "usermanager", "groupsandusers"),
	RESOURCEACCESSPROJECT(BackupLocation.PROJECT, 14, "usermanager", "resourceaccess"),
	/**
	 * Shares its path with RESOURCEACCESSPROJECT but uses a different location, so its copies end
	 * up in a separate folder.
	 */
	RESOURCEACCESSPERSISTENT(BackupLocation.PERSISTENT, 14, "usermanager", "resourceaccess"),
	LDAPSERVICES(BackupLocation.PERSISTENT, 14, "usermanager", "ldapservices"),
	
	BILLING(BackupLocation.PERSISTENT, 14, "billing", "billing"),
	
	COLLECTIONS(BackupLocation.PERSISTENT, 14, "collections", "collections"),
	COLLECTIONSETTINGS(BackupLocation.PERSISTENT, 14, "collections", "collectionsettings"),
	
	PROBEATTRIBUTETAGS(BackupLocation.PROJECT, 14, "probeattributetags");
	
	private final BackupLocation location;
	private final String[] path;
	/**
	 * Before a new copy is written, the oldest copies are deleted until fewer than this many
	 * remain; with 14, at most 13 old copies are left.
	 */
	private final int restorePoints;
	
	private BackupType(BackupLocation location, int restorePoints, String... path) {
		this.location = location;
		this.path = path;
		this.restorePoints = restorePoints;
	}

	public int getRestorePoints() {
		return restorePoints;
	}
	
	public BackupLocation getLocation() {
		return location;
	}
	
	public String[] getPath() {
		return path;
	}
	
}
