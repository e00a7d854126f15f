/*
 * Runs BackedSave inside the real framework and checks that backups land only under the Locations
 * registered at that moment. The file is first rewritten twice while both locations are
 * registered. Then the project registration is withdrawn, and a third save must leave no project
 * backup.
 */
package com.fennerix.backup;

import com.fennerix.location.Location;
import com.fennerix.vfs.impl.local.LocalFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Map;

import static org.junit.Assert.*;

public class BackupHostTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	
	private Path file;
	
	/**
	 * Each save must rewrite the file fully, whatever happens to the backup.
	 */
	private void save(BackupType type, String content) throws Exception {
		try (OutputStream out = BackedSave.write(type, false, new LocalFile(file))) {
			out.write(content.getBytes());
		}
		assertEquals(content, Files.readString(file));
	}
	
	@Test
	public void backsUpIntoTheBoundLocationsOnly() throws Exception {
		Path dataDir = temp.newFolder("data").toPath();
		file = temp.newFile("a.xml").toPath();
		Files.writeString(file, "old");
		// The expected backup name is the file name, then a dash, today's ISO date and .bak.
		String backup = "a.xml-" + LocalDate.now() + ".bak";
		Framework framework = BackupExample.start();
		try {
			Map<BackupLocation, ServiceRegistration<Location>> registrations = BackupExample.register(framework.getBundleContext(), dataDir);
			save(BackupType.COLLECTIONS, "one");
			save(BackupType.DISCOVERYSCOPE, "two");
			assertEquals("old", Files.readString(dataDir.resolve("persistent/backup/collections/collections/" + backup)));
			// The second save backs up "one", the content the first save wrote.
			assertEquals("one", Files.readString(dataDir.resolve("project/backup/discovery/discoveryscope/" + backup)));
			registrations.get(BackupLocation.PROJECT).unregister();
			save(BackupType.ITSERVICE, "three");
			// ITSERVICE backups would go under project/backup/servicemapper, as BackedSaveTest
			// expects.
			assertFalse(Files.exists(dataDir.resolve("project/backup/servicemapper")));
		} finally {
			// Stopping in finally keeps a failed assertion from leaving the framework running.
			framework.stop();
			framework.waitForStop(0);
		}
	}
	
}
