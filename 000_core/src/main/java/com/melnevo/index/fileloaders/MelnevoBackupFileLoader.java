/*
 * Loads a backup zip into the given index layer. Unless validation is switched off, it first reads
 * the backup into a separate in-memory index layer and rejects it if a storage system there
 * belongs to no project. Storage errors are rethrown as IOExceptions, so callers handle one
 * failure type. The skip flag is static, so once it is switched on, every later load in the
 * process skips validation.
 */
package com.melnevo.index.fileloaders;

import com.melnevo.core.config.InstanceConfiguration;
import com.melnevo.core.index.IndexLayer;
import com.melnevo.core.index.ProjectIndex;
import com.melnevo.index.backup.snapshot.StorageSnapshotBackupUtils;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.stream.Collectors;

import org.conqat.engine.persistence.cache.StorageCacheRegistry;
import org.conqat.engine.persistence.config.DatabaseConfiguration;
import org.conqat.engine.persistence.distribution.ILockProvider;
import org.conqat.engine.persistence.distribution.LocalMessageBroker;
import org.conqat.engine.persistence.store.IStorageSystemProvider;
import org.conqat.engine.persistence.store.StorageException;

/** Loads a backup zip of {@link StorageSnapshotBackupUtils} into the stores. */
public class MelnevoBackupFileLoader implements IFileLoader {

	/**
	 * Set only by enableSkipValidationOnBackupImport and never reset here; volatile so that a load
	 * running on another thread sees the change.
	 */
	private static volatile boolean skipValidation;

	/** Loads backups without first checking that their projects are consistent. */
	public static void enableSkipValidationOnBackupImport() {
		skipValidation = true;
	}

	@Override
	public String loadFile(File file, IndexLayer indexLayer, ILockProvider lockProvider,
			InstanceConfiguration instanceConfiguration) throws IOException {
		try {
			if (!skipValidation) {
				LocalMessageBroker broker = new LocalMessageBroker();
				// Validation uses its own in-memory storage, cache and local broker, so a rejected
				// backup leaves the target index layer untouched.
				validate(file, new IndexLayer(new DatabaseConfiguration(DatabaseConfiguration.EDatabaseType.MEMORY,
						file, null).createStorageSystemProvider(1), StorageCacheRegistry.createCacheProvider(broker),
						broker, file));
			}
			// Reached only after validation passed or was skipped; with validation on, the zip is
			// read twice.
			StorageSnapshotBackupUtils.readSnapshotBackup(file.getPath(), indexLayer);
		} catch (StorageException e) {
			// Keeps the storage error as the cause and adds the file to the message.
			throw new IOException("Cannot load backup " + file + ": " + e.getMessage(), e);
		}
		return "Loaded backup " + file;
	}

	/** Checks, on an empty index layer, that each project storage system of the backup has a project. */
	private static void validate(File file, IndexLayer backup) throws IOException, StorageException {
		StorageSnapshotBackupUtils.readSnapshotBackup(file.getPath(), backup);
		// Project internal ids as strings, because they are compared with storage system names
		// below.
		Set<String> projects = backup.openGlobalIndex(ProjectIndex.class).getAllProjects().stream()
				.map(project -> project.getInternalId().toString()).collect(Collectors.toSet());
		for (String storageSystem : backup.getRawStorageSystemProvider().listStorageSystems()) {
			// The global storage system belongs to no project and is exempt. Example: storage
			// systems {global, a1} with projects {a1} pass; an extra b2 fails.
			if (!projects.contains(storageSystem)
					&& !storageSystem.equals(IStorageSystemProvider.GLOBAL_STORAGE_SYSTEM)) {
				throw new IOException("Invalid backup " + file + ": storage system " + storageSystem
						+ " belongs to no project of the backup");
			}
		}
	}
}
