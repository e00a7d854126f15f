/*
 * Tests BackedSave without a framework by binding two Locations directly into a BackupServiceImpl
 * before each test. The tests check the backup path, gzip output, revision naming, pruning,
 * skipped backups and the logged failure for a non-local file. Each rewrite takes a.xml from "old"
 * to "new", and the helper asserts that it did.
 */
package com.fennerix.backup.impl;

import com.fennerix.backup.BackedSave;
import com.fennerix.backup.BackupType;
import com.fennerix.location.Location;
import com.fennerix.vfs.IFile;
import com.fennerix.vfs.impl.local.LocalFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.*;

public class BackedSaveTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	
	private final BackupServiceImpl service = new BackupServiceImpl();
	private final String today = LocalDate.now().toString();
	private Path root;
	private Path file;
	
	@Before
	public void bind() throws IOException {
		root = temp.newFolder("data").toPath();
		service.bindPersistent(new Location(root.resolve("persistent")));
		service.bindProject(new Location(root.resolve("project")));
		file = temp.getRoot().toPath().resolve("a.xml");
		Files.writeString(file, "old");
	}
	
	private void rewrite(OutputStream out) throws IOException {
		// try (out) closes the stream before the file is read back, so the assertion depends on
		// the close having written "new" out.
		try (out) {
			out.write("new".getBytes());
		}
		assertEquals("new", Files.readString(file));
	}
	
	@Test
	public void copiesTheOldContentAndRewritesTheFile() throws IOException {
		rewrite(BackedSave.write(BackupType.GROUPSANDUSERS, false, new LocalFile(file)));
		// GROUPSANDUSERS is expected to back up under
		// persistent/backup/usermanager/groupsandusers.
		assertEquals("old", Files.readString(root.resolve("persistent/backup/usermanager/groupsandusers/a.xml-" + today + ".bak")));
	}
	
	@Test
	public void gzipsTheOldContent() throws IOException {
		rewrite(BackedSave.write(BackupType.ITSERVICE, true, new LocalFile(file)));
		try (GZIPInputStream gzip = new GZIPInputStream(Files.newInputStream(root.resolve("project/backup/servicemapper/services/a.xml-" + today + ".bak.gz")))) {
			assertEquals("old", new String(gzip.readAllBytes()));
		}
	}
	
	@Test
	public void namesTheRevisionAfterTheDate() throws IOException {
		// This overload takes the file before the compress flag, plus a lambda; returning 3 yields
		// the -rev3 suffix after the date.
		rewrite(BackedSave.write(BackupType.PROBEATTRIBUTETAGS, new LocalFile(file), false, () -> 3));
		assertTrue(Files.exists(root.resolve("project/backup/probeattributetags/a.xml-" + today + "-rev3.bak")));
	}
	
	@Test
	public void keepsOneLessThanTheRestorePointsBesideTheNewBackup() throws IOException {
		Path backups = Files.createDirectories(root.resolve("persistent/backup/billing/billing"));
		// Sets up twenty dated backups for days 10 to 29, two revisions of the 18th and one backup
		// of another file.
		for (int day = 10; day < 30; day++) {
			Files.writeString(backups.resolve("a.xml-2020-01-" + day + ".bak"), "");
		}
		Files.writeString(backups.resolve("a.xml-2020-01-18-rev9.bak"), "");
		Files.writeString(backups.resolve("a.xml-2020-01-18-rev10.bak"), "");
		Files.writeString(backups.resolve("b.xml-2020-01-01.bak"), "");
		rewrite(BackedSave.write(BackupType.BILLING, false, new LocalFile(file)));
		try (Stream<Path> files = Files.list(backups)) {
			List<String> names = files.map(path -> path.getFileName().toString()).sorted().toList();
			// The total includes the untouched b.xml backup and the new one, so a.xml is expected
			// to keep restore points minus one old backups.
			assertEquals(BackupType.BILLING.getRestorePoints() + 1, names.size());
			// The first name left must be rev10, so all backups of days 10 to 17 are expected to
			// be pruned. By name, rev10 sorts before rev9 ('1' < '9') and before the plain 18th
			// ('-' < '.').
			assertEquals("a.xml-2020-01-18-rev10.bak", names.get(0));
			assertTrue(names.contains("a.xml-" + today + ".bak"));
			// Backups of other files are left in place.
			assertTrue(names.contains("b.xml-2020-01-01.bak"));
		}
	}
	
	@Test
	public void writesWithoutBackupWhenTheFileIsMissingOrEmptyOrTheLocationUnbound() throws IOException {
		// Three cases in a row: an empty file, a missing file, then no project Location; each must
		// still write "new".
		Files.writeString(file, "");
		rewrite(BackedSave.write(BackupType.DATASOURCES, false, new LocalFile(file)));
		Files.delete(file);
		rewrite(BackedSave.write(BackupType.DATASOURCES, false, new LocalFile(file)));
		service.unbindProject(null);
		rewrite(BackedSave.write(BackupType.DATASOURCES, false, new LocalFile(file)));
		// No project folder may appear, so none of the three writes may create a backup there.
		assertFalse(Files.exists(root.resolve("project")));
	}
	
	@Test
	public void logsAFileThatIsNotLocalAndStillWritesIt() throws IOException {
		List<LogRecord> records = new ArrayList<>();
		// Captures BackedSave's records, since the product Logger writes to java.util.logging
		// under the class name.
		Logger.getLogger(BackedSave.class.getName()).addHandler(new Handler() {
			public void publish(LogRecord record) {
				records.add(record);
			}
			public void flush() {}
			public void close() {}
		});
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		// A proxy IFile that is not a LocalFile: write returns the in-memory stream, and every
		// other call answers null.
		IFile memory = (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] {IFile.class}, (proxy, method, args) -> method.getName().equals("write") ? written : null);
		BackedSave.write(BackupType.ITSERVICE, false, memory).write(1);
		assertEquals(1, written.size());
		// The error is logged with an exception whose message begins "Can only backup LocalFiles",
		// and the byte still reaches the memory stream.
		assertTrue(records.get(0).getThrown().getMessage().startsWith("Can only backup LocalFiles"));
	}
	
}
