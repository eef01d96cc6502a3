/*
 * Runs Melnevo in its own JVM for each scenario through MelnevoProcess and checks exit codes,
 * console output and files written to the working directory. Each start ends the previous process
 * first. The output buffer is never cleared, so after a second start an assertion must look for
 * text that only the later run prints.
 */
package com.melnevo.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.conqat.engine.persistence.config.DatabaseConfiguration;
import org.conqat.engine.persistence.config.DatabaseConfiguration.EDatabaseType;
import org.conqat.engine.persistence.index.MetaIndex;
import org.conqat.engine.persistence.store.IStorageSystemProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.melnevo.core.migration.store.EStorageSystemVersion;

/** Tests the start of Melnevo with its command-line options and config folder. */
class MelnevoStarterTest {

	@TempDir
	File dir;

	@Test
	void startsWithConfigFolderOrConfigFile() throws Exception {
		try (MelnevoProcess melnevo = new MelnevoProcess(dir)) {
			// The leading "--" passes no JVM options, and with --exit-after-startup the process
			// ends by itself, so exit code 0 is expected.
			assertEquals(0, melnevo.start("--", "--exit-after-startup").waitFor());
			assertTrue(melnevo.output.toString().contains("Melnevo started successfully\n-> Listening on http://localhost:"
					+ melnevo.port));
			// Only writes a second config with another free port below dir/other; this process is
			// never started, and its file is handed to the first one with -c.
			MelnevoProcess other = new MelnevoProcess(new File(dir, "other"));
			assertEquals(0, melnevo.start("--", "-c", new File(other.dir, "config/melnevo.properties").getPath(),
					"--exit-after-startup").waitFor());
			assertTrue(melnevo.output.toString().contains("Listening on http://localhost:" + other.port));
		}
	}

	@Test
	void dumpsAndLoadsBackups() throws Exception {
		File backup = MelnevoProcess.writeProjectBackup(new File(dir, "project.zip"), "p1");
		try (MelnevoProcess melnevo = new MelnevoProcess(dir)) {
			// The system property loads the p1 backup at startup, while -b and --dump-store-size
			// write their files relative to the working directory.
			melnevo.start("-Dcom.melnevo.snapshot-backup.load-location=" + backup, "--", "-b", "dump.zip",
					"--dump-store-size", "sizes.txt", "--exit-after-startup").waitFor();
			assertTrue(Files.readString(new File(dir, "sizes.txt").toPath()).contains("__global__/ProjectIndex\t2 entries"));
			try (ZipFile zip = new ZipFile(new File(dir, "dump.zip"))) {
				assertTrue(zip.stream().anyMatch(entry -> entry.getName().endsWith("/MetricDirectorySchemaIndex")));
			}
		}
		try (MelnevoProcess melnevo = new MelnevoProcess(new File(dir, "load"))) {
			// Absolute because this process runs in dir/load, where a relative path would miss the
			// dump; without --exit-after-startup the server stays up for the request below.
			melnevo.start("--", "-l", new File(dir, "dump.zip").getAbsolutePath());
			assertTrue(melnevo.get("api/context/perspective").body().contains("\"p1\""));
			// missing.zip resolves against dir/load, so startup must fail with exit code 1.
			assertEquals(1, melnevo.start("--", "-l", "missing.zip").waitFor());
			assertTrue(melnevo.output.toString().contains("File to load at startup not found"));
		}
	}

	@Test
	void versionMismatchWritesBackupAndStops() throws Exception {
		DatabaseConfiguration database = new DatabaseConfiguration(EDatabaseType.MVSTORE, new File(dir, "storage"), null);
		// Closing the provider releases the MVSTORE files before the server opens the same storage
		// directory and finds the older recorded version.
		try (IStorageSystemProvider provider = database.createStorageSystemProvider(1)) {
			new MetaIndex(provider.openStorageSystem(IStorageSystemProvider.GLOBAL_STORAGE_SYSTEM))
					.setValue(EStorageSystemVersion.class, EStorageSystemVersion.VERSION_8);
		}
		try (MelnevoProcess melnevo = new MelnevoProcess(dir, "database.type=MVSTORE")) {
			assertEquals(1, melnevo.start("--", "--exit-after-startup").waitFor());
			assertTrue(melnevo.output.toString().contains("Version mismatch of storage system data"));
			assertTrue(new File(dir, "melnevo-backup.zip").isFile());
		}
	}

	@Test
	void mvstoreKeepsUsersAndOptionsAcrossRestart() throws Exception {
		try (MelnevoProcess melnevo = new MelnevoProcess(dir, "database.type=MVSTORE")) {
			melnevo.start("--", "-b", "first.zip", "--exit-after-startup").waitFor();
			melnevo.start("--", "-b", "second.zip", "--exit-after-startup").waitFor();
		}
		try (ZipFile first = new ZipFile(new File(dir, "first.zip"));
				ZipFile second = new ZipFile(new File(dir, "second.zip"))) {
			// Byte-equal user indexes show that the second run read the users of the first instead
			// of creating them again.
			assertArrayEquals(first.getInputStream(first.getEntry("__global__/UserIndex")).readAllBytes(),
					second.getInputStream(second.getEntry("__global__/UserIndex")).readAllBytes());
			// The options appear only in the second dump, so what the first run stored after its
			// dump survived the restart.
			assertFalse(first.stream().anyMatch(entry -> entry.getName().contains("ServerOptionIndex")));
			assertTrue(second.stream().anyMatch(entry -> entry.getName().contains("ServerOptionIndex")));
		}
	}

	@Test
	void adminSettingsAndKeyFromConfigFolder() throws Exception {
		try (MelnevoProcess melnevo = new MelnevoProcess(dir)) {
			melnevo.write("config/melnevo.key", "secret");
			File settings = melnevo.write("config/admin-settings.json", "{\"admin.contact\": {\"contact\": \"a@b.c\"}}");
			melnevo.start("-Dorg.apache.logging.log4j.level=INFO", "--");
			assertTrue(melnevo.output.toString().contains("Using encryption key from " + melnevo.dir.getAbsolutePath()));
			assertTrue(melnevo.get("api/context/login").body().contains("a@b.c"));
			Files.writeString(settings.toPath(), "{\"admin.contact\": {\"contact\": \"x@y.z\"}}");
			// Polls at most 100 times, 100 ms apart, about 10 seconds, until the rewritten
			// settings file takes effect.
			for (int i = 0; i < 100 && !melnevo.get("api/context/login").body().contains("x@y.z"); i++) {
				Thread.sleep(100);
			}
			assertTrue(melnevo.get("api/context/login").body().contains("x@y.z"));
		}
	}

	@Test
	void startsWithHazelcastAndWritesTypedefsInUiDevServerMode() throws Exception {
		new File(dir, "server/com.melnevo.ui").mkdirs();
		// The inner MelnevoProcess is built first, as an argument, only to find a free Hazelcast
		// port; the outer constructor then overwrites its config in the same dir.
		try (MelnevoProcess melnevo = new MelnevoProcess(dir, "distribution.layer=HAZELCAST",
				"distribution.members=127.0.0.1", "distribution.port=" + new MelnevoProcess(dir).port)) {
			assertEquals(0, melnevo.start("-Dcom.melnevo.ui-dev-server-mode=true", "--", "--exit-after-startup")
					.waitFor());
		}
		File typedefs = new File(dir, "webapp/src/typedefs");
		assertTrue(new File(typedefs, "CodeContainerVisibleMetricsOption.ts").isFile());
		assertTrue(Files.readString(new File(typedefs, "UserOptions.ts").toPath()).contains("CODE_CONTAINER_VISIBLE_METRICS"));
	}
}
