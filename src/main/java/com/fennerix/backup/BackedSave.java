package com.fennerix.backup;

import com.fennerix.location.Location;
import com.fennerix.location.Locations;
import com.fennerix.logging.Logger;
import com.fennerix.logging.LoggerFactory;
import com.fennerix.vfs.IFile;
import com.fennerix.vfs.IFolder;
import com.fennerix.vfs.impl.local.LocalFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Wrapper for IFile which will create a backup copy of a file in the backup folder and return an outputstream
 * (usually to rewrite the file with the new content).
 * 
 */
public class BackedSave {

	private final static Logger log = LoggerFactory.getLogger(BackedSave.class);
	
	private final static String[] backupLocation = new String[]{"backup"};
	
	private final static Pattern digits = Pattern.compile("\\d+");
	
	/**
	 * One lock per backup type, so backups of different types can run at the same time, while
	 * pruning and creating for one type never overlap.
	 */
	private final static Object[] syncObjects = new Object[BackupType.values().length];
	
	/**
	 * Indexed by BackupLocation ordinal. A slot stays null until BackupServiceImpl binds it, and
	 * while it is null no backup is made for that location.
	 */
	public final static Location[] locations = new Location[BackupLocation.values().length];
	
	static {
		for (BackupType type : BackupType.values()) {
			syncObjects[type.ordinal()] = new Object();
		}
	}
	
	/**
	 * The yyyy-MM-dd stamp makes backup names sort by day when compared as text.
	 */
	private static String getToday() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}
	
	public static OutputStream write(BackupType type, boolean compress, IFile file) throws IOException {
		return write(type, file, compress, null);
	}
	
	/**
	 * file is usually the file to be written. 
	 * If the file is not a LocalFile, no backup is made.
	 * If the file is a LocalFile, the location and path of the type are used to determine the folder where a backup is to be created.
	 * - restore points from the type determine how many backups are kept
	 * Failures while creating the backup are logged and do not prevent writing the file.
	 * @param type
	 * @param file
	 * @param compress
	 * @param revisionSupplier
	 * @return an outputstream to the file
	 * @throws IOException
	 */
	public static OutputStream write(BackupType type, IFile file, boolean compress, Supplier<Integer> revisionSupplier) throws IOException {
		String backupPath = null;
		try {
			// Thrown only to reach the catch below, which logs it; the file is still opened for
			// writing.
			if (!(file instanceof LocalFile)) {
				throw new IOException("Can only backup LocalFiles. File is " + (file != null ? file.getClass() : null));
			}
			//basic paranoia
			if (Files.exists(((LocalFile) file).getPath()) && file.getSize() > 0L) {
				//find location
				Location location = locations[type.getLocation().ordinal()];
				if (location == null) {
					throw new IOException("Backup location " + type.getLocation() + " is not available");
				}
				//build file strings
				backupPath = file.getName() + "-" + getToday();
				// Example name: "a.xml-" + today + "-rev3.bak.gz", built as name, date, optional
				// revision, ".bak", then ".gz" if compressed.
				if (revisionSupplier != null) {
					backupPath += ("-rev" + revisionSupplier.get());
				}
				backupPath += ".bak";
				if (compress) {
					backupPath += ".gz";
				}
				//find folder for backup
				IFolder folder = null;
				// The first segment is resolved from the location's data folder. Any later segment
				// is a subfolder that is created if missing.
				for (String path : backupLocation) {
					if (folder == null) {
						folder = Locations.getDataFolder(location, path, null);
					} else {
						folder = folder.getFolder(path, true);
					}
				}
				// Appends the type's segments, e.g. ITSERVICE gives backup/servicemapper/services.
				for (String path : type.getPath()) {
					folder = folder.getFolder(path, true);
				}
				if (folder == null || !folder.isWritable()) {
					throw new IOException("Backup folder " + folder + " is not writable");
				}
				//collect existing backups of this file
				synchronized (syncObjects[type.ordinal()]) {
					// Sorted by path, each run of digits by its value, so first() is the earliest
					// day for this file, and within a day the lowest revision.
					SortedSet<Path> existingBackupFiles = new TreeSet<>(Comparator.comparing((Path path) -> digits.matcher(path.toString()).replaceAll(run -> String.format("%20s", run.group()))));
					for (IFile backupFile : folder.listFiles()) {
						if (backupFile instanceof LocalFile) {
							String backupName = backupFile.getName();
							// Only this file's backups count: the name must start with the file
							// name plus "-" and end in ".bak" or ".gz".
							if (backupName.startsWith(file.getName() + "-") && (backupName.endsWith(".bak") || backupName.endsWith(".gz"))) {
								existingBackupFiles.add(((LocalFile) backupFile).getPath());
							}
						}
					}
					//delete old
					while (existingBackupFiles.size() >= type.getRestorePoints()) {
						// Stops at restorePoints - 1 to leave room for the new backup. With 14, up
						// to 13 old ones stay. A failed delete still drops the entry from the set,
						// so the loop always ends.
						Path fileToDelete = existingBackupFiles.first();
						existingBackupFiles.remove(fileToDelete);
						try {
							Files.delete(fileToDelete);
						} catch (IOException e) {
							log.error("Failed to delete existing backup: " + fileToDelete, e);
						}
					}
					//create new or overwrite old
					LocalFile backupFile = (LocalFile) folder.getFile(backupPath);
					if (backupFile == null) {
						backupFile = (LocalFile) folder.newFile(backupPath);
					}
					if (compress) {
						try {
							gzip(file, backupFile);
						} catch (IOException e) {
							// Removes a partial archive so it is not counted as a backup next
							// time.
							backupFile.delete();
							throw e;
						}
					} else {
						((LocalFile) file).copy(backupFile.getPath().toString());
					}
				}
			}
		} catch (Exception e) {
			log.error("Failed to backup file " + file + " to  " + backupPath, e);
		}
		// Reached whether or not the backup succeeded.
		return file.write();
	}
	
	private static void gzip(IFile source, IFile target) throws IOException {
		if (source == null) {
			throw new IOException("Source file does not exist");
		}
		if (target == null || !target.isWritable()) {
			throw new IOException("Target file does not exist or is not writable");
		}
		try (InputStream is = source.read()) {
			try (GZIPOutputStream gzos = new GZIPOutputStream(target.write())) {
				byte[] buffer = new byte[16348];
			    int len;
			    // read returns -1 at end of stream.
			    while ((len = is.read(buffer)) >= 0) {
			    	gzos.write(buffer, 0, len);
			    }
			    // Writes the gzip trailer before the stream is closed.
			    gzos.finish();
				gzos.flush();
			}
		}
	}
	

}
