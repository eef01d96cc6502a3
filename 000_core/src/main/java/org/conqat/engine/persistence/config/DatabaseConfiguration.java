package org.conqat.engine.persistence.config;

import java.io.File;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.engine.persistence.store.IStorageSystemProvider;
import org.conqat.engine.persistence.store.StorageException;
import org.h2.mvstore.MVStore;
import org.h2.mvstore.MVStoreException;

/** Where and how the server stores its data. */
public class DatabaseConfiguration {

	/** Name of the MVStore file in the storage directory. */
	private static final String MVSTORE_FILE_NAME = "melnevo.mv.db";

	/** The supported databases. */
	public enum EDatabaseType {

		/** Everything in memory; lost on shutdown. */
		MEMORY,

		/** One H2 MVStore file in the storage directory. */
		MVSTORE;

		/** Returns whether the data is kept on the local disk. */
		public boolean isLocalDiskBased() {
			return this == MVSTORE;
		}
	}

	private final EDatabaseType databaseType;

	private final File storageDirectory;

	private final @Nullable String shardingDescription;

	/** Constructor. */
	public DatabaseConfiguration(EDatabaseType databaseType, File storageDirectory,
			@Nullable String shardingDescription) {
		this.databaseType = databaseType;
		this.storageDirectory = storageDirectory;
		this.shardingDescription = shardingDescription;
	}

	/** Returns the database type. */
	public EDatabaseType getDatabaseType() {
		return databaseType;
	}

	/** Returns the directory that holds the database files. */
	public File getStorageDirectory() {
		return storageDirectory;
	}

	/** Returns the description of the storage shards, if sharding is configured. */
	public Optional<String> getShardingDescription() {
		return Optional.ofNullable(shardingDescription);
	}

	/** Opens the configured database; the MVStore cache is split for the given number of concurrent workers. */
	public IStorageSystemProvider createStorageSystemProvider(int numWorkers) throws StorageException {
		if (databaseType == EDatabaseType.MEMORY) {
			return new MapStorageSystemProvider(null);
		}
		if (!storageDirectory.isDirectory() && !storageDirectory.mkdirs()) {
			throw new StorageException("Cannot create storage directory " + storageDirectory);
		}
		try {
			return new MapStorageSystemProvider(new MVStore.Builder()
					.fileName(new File(storageDirectory, MVSTORE_FILE_NAME).getPath())
					.cacheConcurrency(Integer.highestOneBit(Math.max(1, numWorkers + 1)) * 2).open());
		} catch (MVStoreException e) {
			throw new StorageException("Cannot open database in " + storageDirectory + ": " + e.getMessage(), e);
		}
	}
}
