/*
 * Boots an embedded OSGi framework and publishes one Location per BackupLocation constant. It then
 * pipes standard input through BackedSave into the named file and prints each regular file left
 * under the data folder. start has to run before register, and both before any BackedSave call.
 * The framework is fully stopped before the listing. BackupHostTest reuses start and register.
 */
package com.fennerix.backup;

import com.fennerix.location.Location;
import com.fennerix.vfs.impl.local.LocalFile;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Does the host's part: starts Felix with SCR and this bundle, registers a Location service for
 * each BackupLocation under DATA_DIR, and rewrites FILE with standard input through BackedSave.
 * Usage: DATA_DIR TYPE FILE [compress]
 */
public class BackupExample {

	public static Framework start() throws Exception {
		// Bootdelegation of com.fennerix.* plus the framework parent loader let bundles see this
		// launcher's classes, so the Location registered here is the same type bundles look up.
		// Each run stores bundle state in a fresh temporary folder.
		Framework framework = new FrameworkFactory().newFramework(Map.of(
				Constants.FRAMEWORK_BOOTDELEGATION, "com.fennerix.*",
				Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK,
				Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString()));
		framework.start();
		BundleContext context = framework.getBundleContext();
		// The SCR jar path comes from the scr.jar system property; if that property is unset,
		// Paths.get throws NullPointerException.
		context.installBundle(Paths.get(System.getProperty("scr.jar")).toUri().toString()).start();
		// The reference: URL installs the compiled classes folder in place, relative to the
		// working directory, so the program must run from the project root.
		context.installBundle("reference:file:target/classes").start();
		return framework;
	}
	
	public static Map<BackupLocation, ServiceRegistration<Location>> register(BundleContext context, Path dataDir) {
		Map<BackupLocation, ServiceRegistration<Location>> registrations = new EnumMap<>(BackupLocation.class);
		for (BackupLocation backupLocation : BackupLocation.values()) {
			// PERSISTENT becomes type "persistent" with root dataDir/persistent, which matches the
			// paths the tests check.
			String type = backupLocation.name().toLowerCase();
			Location location = new Location(dataDir.resolve(type));
			registrations.put(backupLocation, context.registerService(Location.class, location, new Hashtable<>(Map.of("type", type))));
		}
		return registrations;
	}
	
	public static void main(String[] args) throws Exception {
		Path dataDir = Paths.get(args[0]);
		Framework framework = start();
		register(framework.getBundleContext(), dataDir);
		// Any fourth argument other than exactly "compress" leaves compression off.
		boolean compress = args.length > 3 && args[3].equals("compress");
		try (OutputStream out = BackedSave.write(BackupType.valueOf(args[1]), compress, new LocalFile(Paths.get(args[2])))) {
			System.in.transferTo(out);
		}
		framework.stop();
		// A timeout of 0 waits without limit.
		framework.waitForStop(0);
		try (Stream<Path> files = Files.walk(dataDir)) {
			files.filter(Files::isRegularFile).forEach(System.out::println);
		}
	}
	
}
