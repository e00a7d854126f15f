/*
 * Names the two locations whose bound folders hold backup copies.
 */
package com.fennerix.backup;

public enum BackupLocation {

	PERSISTENT, PROJECT;
	
}
