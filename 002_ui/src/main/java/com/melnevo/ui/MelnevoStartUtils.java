package com.melnevo.ui;

import com.melnevo.core.config.InstanceConfiguration;
import com.melnevo.core.index.IndexLayer;
import com.melnevo.core.option.IOption;
import com.melnevo.core.option.server.ServerOptionRegistry;
import com.melnevo.index.backup.snapshot.StorageSnapshotBackupUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.persistence.distribution.ILockProvider;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.IStorageSystemProvider;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.filesystem.FileSystemUtils;

/** Helpers for the start of Melnevo: backups and store statistics requested on the command line. */
public class MelnevoStartUtils {

	private static final Logger LOGGER = LogManager.getLogger();

	/** Name of the lock held while a backup is written. */
	private static final String BACKUP_LOCK = "melnevo-backup";

	/** Writes a backup to the file, if one is given. */
	public static void dumpBackupIfRequested(File backupFile, IndexLayer indexLayer, ILockProvider lockProvider,
			InstanceConfiguration instanceConfiguration) throws StorageException {
		if (backupFile != null) {
			dumpBackupFile(backupFile, indexLayer, lockProvider, instanceConfiguration);
		}
	}

	/** Writes a backup of every storage system and store to the file. */
	public static void dumpBackupFile(File backupFile, IndexLayer indexLayer, ILockProvider lockProvider,
			InstanceConfiguration instanceConfiguration) throws StorageException {
		LOGGER.info("Writing backup of instance " + instanceConfiguration.getInstanceName() + " to "
				+ backupFile.getAbsolutePath());
		Lock lock = lockProvider.getLock(BACKUP_LOCK);
		lock.lock();
		try {
			StorageSnapshotBackupUtils.writeSnapshotBackup(backupFile, indexLayer);
		} catch (IOException e) {
			throw new StorageException("Could not write backup " + backupFile + ": " + e.getMessage(), e);
		} finally {
			lock.unlock();
		}
	}

	/** Writes the entry count and bytes of every store to the file, if one is given. */
	public static void dumpStoreSizesIfRequested(File storeSizeFile, IndexLayer indexLayer)
			throws StorageException, IOException {
		if (storeSizeFile == null) {
			return;
		}
		StringBuilder sizes = new StringBuilder();
		IStorageSystemProvider provider = indexLayer.getRawStorageSystemProvider();
		for (String storageSystemName : provider.listStorageSystems()) {
			IStorageSystem storageSystem = provider.openStorageSystem(storageSystemName);
			for (String store : storageSystem.listStores()) {
				Map<String, byte[]> entries = storageSystem.scan(store, "");
				long bytes = entries.entrySet().stream()
						.mapToLong(entry -> entry.getKey().length() + entry.getValue().length).sum();
				sizes.append(storageSystemName + "/" + store + "\t" + entries.size() + " entries\t" + bytes
						+ " bytes\n");
			}
		}
		FileSystemUtils.writeFileUTF8(storeSizeFile, sizes.toString());
	}

	/**
	 * Validates the options of the admin settings file. Before the index layer is known, there is nothing to validate
	 * against; once it is set, every validation logs the errors found.
	 */
	public static class AdminSettingsPartialValidator {

		/** The index layer, null until the storage is initialized. */
		private IndexLayer indexLayer;

		/** Sets the index layer to validate against. */
		public void setIndexLayer(IndexLayer indexLayer) {
			this.indexLayer = indexLayer;
		}

		/** Validates every option from the admin settings, logging each error. */
		public void validate() {
			if (indexLayer == null) {
				return;
			}
			for (IOption option : ServerOptionRegistry.getInstance().getAdminSettingsOptions()) {
				try {
					String error = option.validate(indexLayer, null);
					if (error != null) {
						LOGGER.error("Invalid option " + option.getClass().getSimpleName()
								+ " in the admin settings: " + error);
					}
				} catch (StorageException e) {
					LOGGER.error("Could not validate the admin settings: " + e.getMessage(), e);
				}
			}
		}
	}
}
