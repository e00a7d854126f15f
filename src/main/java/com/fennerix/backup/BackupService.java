/*
 * Declares no methods; BackupServiceImpl implements it.
 */
package com.fennerix.backup;

public interface BackupService {
}
