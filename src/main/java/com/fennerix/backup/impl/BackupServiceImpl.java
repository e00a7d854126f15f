/*
 * Fills and clears BackedSave's shared location slots: each bind method stores its Location in the
 * slot for PERSISTENT or PROJECT, and each unbind method sets that slot back to null.
 */
package com.fennerix.backup.impl;

import com.fennerix.backup.BackedSave;
import com.fennerix.backup.BackupLocation;
import com.fennerix.backup.BackupService;
import com.fennerix.location.Location;

import org.osgi.framework.BundleContext;

//the purpose of this service is to bind the backup classes to a usable location
public class BackupServiceImpl implements BackupService {

	protected void activate(BundleContext context) {}

	protected void bindPersistent(Location location) {
		BackedSave.locations[BackupLocation.PERSISTENT.ordinal()] = location;
	}
	
	protected void bindProject(Location location) {
		BackedSave.locations[BackupLocation.PROJECT.ordinal()] = location;
	}
	
	/**
	 * Clears the slot whatever location is passed; while the slot is null, BackedSave logs an
	 * error and writes the file without a backup.
	 */
	protected void unbindPersistent(Location location) {
		BackedSave.locations[BackupLocation.PERSISTENT.ordinal()] = null;
	}
	
	protected void unbindProject(Location location) {
		BackedSave.locations[BackupLocation.PROJECT.ordinal()] = null;
	}

	protected void deactivate(BundleContext context) {}
	
}
