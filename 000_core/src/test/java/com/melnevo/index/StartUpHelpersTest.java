/*
 * Runs the server's start-up helpers against in-memory index layers and temporary files. The
 * helpers covered are an embedded worker cluster running a scheduled trigger, a file watcher,
 * snapshot backup and restore, the file loader registry, a git config reader, and removal of one
 * process's system info. Each call to memoryLayer builds a separate IndexLayer with its own
 * broker, so the backup source and target share no data. The static latch is the only state shared
 * across tests, and only the trigger test counts it down.
 */
package com.melnevo.index;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnevo.core.analysis.trigger.PrivilegedTriggerBase;
import com.melnevo.core.config.InstanceConfiguration;
import com.melnevo.core.index.IndexLayer;
import com.melnevo.core.option.server.ServerOptionIndex;
import com.melnevo.core.runtime.api.ProcessIdManager;
import com.melnevo.core.runtime.api.scheduling.ISchedulerCommunicator;
import com.melnevo.core.runtime.impl.worker.WorkerCluster;
import com.melnevo.core.utils.FileWatcher;
import com.melnevo.index.backup.snapshot.StorageSnapshotBackupUtils;
import com.melnevo.index.fileloaders.FileLoaderRegistry;
import com.melnevo.index.repository.git.GitConfigSystemReader;
import com.melnevo.index.system_info.StorageSystemPerformanceInfoFragment;
import com.melnevo.index.system_info.SystemInfoCollector;
import com.melnevo.index.system_info.SystemInfoIndex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.conqat.engine.persistence.cache.StorageCacheRegistry;
import org.conqat.engine.persistence.config.DatabaseConfiguration;
import org.conqat.engine.persistence.config.DatabaseConfiguration.EDatabaseType;
import org.conqat.engine.persistence.distribution.LocalLockProvider;
import org.conqat.engine.persistence.distribution.LocalMessageBroker;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tests the start-up helpers as the server uses them. */
class StartUpHelpersTest {

	/**
	 * Static because the trigger is scheduled by class rather than handed over as an object, so it
	 * can only signal through shared state; one run releases it.
	 */
	private static final CountDownLatch TRIGGER_RAN = new CountDownLatch(1);

	@TempDir
	Path dir;

	/** Counts down the latch. */
	public static class LatchTrigger extends PrivilegedTriggerBase {
		@Override
		public void run(IndexLayer indexLayer) {
			TRIGGER_RAN.countDown();
		}
	}

	@Test
	void scheduledTriggerRunsOnWorkers() throws Exception {
		IndexLayer layer = memoryLayer();
		// Starts two embedded workers on this layer with a process-local lock provider; they must
		// be running before the trigger is scheduled.
		new WorkerCluster(2, new InstanceConfiguration(null), "p").runEmbedded(layer, new LocalLockProvider());
		ISchedulerCommunicator.getInstance().scheduleMaintenanceTrigger(LatchTrigger.class, "test", layer);
		// Waits up to 10 seconds for a worker to run the trigger; false means it never ran.
		assertTrue(TRIGGER_RAN.await(10, TimeUnit.SECONDS));
	}

	@Test
	void fileWatcherHandsOverChanges() throws Exception {
		Path file = Files.writeString(dir.resolve("a.json"), "1");
		BlockingQueue<String> contents = new LinkedBlockingQueue<>();
		FileWatcher watcher = new FileWatcher(file, contents::add);
		// The watcher hands over the current content when it is created, so a poll without timeout
		// already sees "1".
		assertEquals("1", contents.poll());
		// The content is replaced by atomically moving a temporary file into place, and the
		// watcher must report the new content.
		Files.move(Files.writeString(dir.resolve("tmp"), "2"), file, StandardCopyOption.ATOMIC_MOVE);
		assertEquals("2", contents.poll(10, TimeUnit.SECONDS));
		watcher.close();
	}

	@Test
	void backupRestoresStores() throws Exception {
		IndexLayer source = memoryLayer();
		// Data goes into both the global storage system and project storage system p, so the
		// snapshot must cover more than the global one.
		source.openRawGlobalStorageSystem().put("s", "k", new byte[] { 1, 2 });
		source.getRawStorageSystemProvider().openStorageSystem("p").put("t", "k", new byte[0]);
		File backup = dir.resolve("b.zip").toFile();
		StorageSnapshotBackupUtils.writeSnapshotBackup(backup, source);

		IndexLayer target = memoryLayer();
		StorageSnapshotBackupUtils.readSnapshotBackup(backup.getPath(), target);
		assertArrayEquals(new byte[] { 1, 2 }, target.openRawGlobalStorageSystem().get("s", "k"));
		// An empty value must come back as an empty array; a missing key would make get return
		// null and .length throw.
		assertEquals(0, target.getRawStorageSystemProvider().openStorageSystem("p").get("t", "k").length);
	}

	@Test
	void noLoaderForUnknownFileType() {
		// No loader is registered for a .txt file, so the registry returns null instead of
		// throwing.
		assertNull(FileLoaderRegistry.getInstance().getFileLoader(new File("a.txt"), LogManager.getLogger()));
	}

	@Test
	void gitConfigIsReadFromFile() throws Exception {
		File file = Files.writeString(dir.resolve("git.config"), "[user]\n\tname = Mel\n").toFile();
		FileBasedConfig config = new GitConfigSystemReader(file).openUserConfig(null, FS.DETECTED);
		// The config holds no values until load reads the file.
		config.load();
		assertEquals("Mel", config.getString("user", null, "name"));
	}

	@Test
	void systemInfoOfProcessIsRemoved() throws Exception {
		IndexLayer layer = memoryLayer();
		SystemInfoIndex index = layer.openGlobalIndex(SystemInfoIndex.class);
		new SystemInfoCollector(layer.openGlobalIndex(ServerOptionIndex.class), index, layer, null)
				.insertFragment(new StorageSystemPerformanceInfoFragment(List.of())).start();
		IStorageSystem global = layer.openRawGlobalStorageSystem();
		// An entry for another process's prefix is written directly into the raw store named after
		// the index class.
		global.put("SystemInfoIndex", "other/x", new byte[0]);
		// Removing this process's entries must leave the other process's key, so the scan shows
		// only other/x.
		index.removeEntries(ProcessIdManager.getProcessId());
		assertEquals(Set.of("other/x"), global.scan("SystemInfoIndex", "").keySet());
	}

	private IndexLayer memoryLayer() throws Exception {
		LocalMessageBroker broker = new LocalMessageBroker();
		return new IndexLayer(new DatabaseConfiguration(EDatabaseType.MEMORY, dir.toFile(), null)
				.createStorageSystemProvider(1), StorageCacheRegistry.createCacheProvider(broker), broker, dir.toFile());
	}
}
