package com.melnevo.ui;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.core.config.ServerConfiguration;
import com.melnevo.core.index.IndexLayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.conqat.engine.persistence.config.DatabaseConfiguration;
import org.conqat.engine.persistence.index.MetaIndex;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.IStorageSystemProvider;
import org.conqat.engine.persistence.store.StorageException;

/**
 * Spreads the storage systems over several shards, each a database in its own storage directory. The global storage
 * system lives on the first shard, each project's storage system on the shard recorded for it in the global
 * {@link MetaIndex}; a new project goes to the shard holding the fewest storage systems.
 */
public class StorageShardingSupport {

	private final ServerConfiguration serverConfiguration;

	private final DatabaseConfiguration databaseConfiguration;

	/** The providers of the shards. */
	private final List<IStorageSystemProvider> shards = new ArrayList<>();

	/** The index holding the shard of every project storage system. */
	private MetaIndex metaIndex;

	/** Constructor. */
	public StorageShardingSupport(ServerConfiguration serverConfiguration,
			DatabaseConfiguration databaseConfiguration) {
		this.serverConfiguration = serverConfiguration;
		this.databaseConfiguration = databaseConfiguration;
	}

	/** Opens a shard for each storage directory in the comma-separated description and returns their union. */
	public IStorageSystemProvider createStorageSystemProvider(String description) throws StorageException {
		for (String directory : description.split(",")) {
			shards.add(new DatabaseConfiguration(databaseConfiguration.getDatabaseType(), new File(directory.trim()),
					null).createStorageSystemProvider(serverConfiguration.getNumWorkers()));
		}
		metaIndex = new MetaIndex(shards.get(0).openStorageSystem(IStorageSystemProvider.GLOBAL_STORAGE_SYSTEM));
		return new ShardedStorageSystemProvider();
	}

	/** Sets the meta index in which the shard assignments are kept. */
	public void setGlobalMetaIndex(MetaIndex metaIndex) {
		this.metaIndex = metaIndex;
	}

	/** Keeps the shard assignments through the given (final) index layer from now on. */
	public void connectToStorageLayer(IndexLayer indexLayer) throws StorageException {
		setGlobalMetaIndex(indexLayer.openMetaIndex());
	}

	/** The shard of every project storage system, as stored in the meta index. */
	public record ShardAssignments(@JsonProperty("shards") Map<String, Integer> shards) {
	}

	/** Returns the shard of the storage system, assigning and recording one for a new storage system. */
	private synchronized IStorageSystemProvider getShard(String storageSystem) throws StorageException {
		if (storageSystem.equals(IStorageSystemProvider.GLOBAL_STORAGE_SYSTEM)) {
			return shards.get(0);
		}
		ShardAssignments assignments = metaIndex.getValue(ShardAssignments.class);
		Map<String, Integer> assigned = assignments == null ? new HashMap<>() : new HashMap<>(assignments.shards());
		Integer shard = assigned.get(storageSystem);
		if (shard == null) {
			int[] counts = new int[shards.size()];
			assigned.values().forEach(index -> counts[index]++);
			shard = 0;
			for (int i = 1; i < counts.length; i++) {
				shard = counts[i] < counts[shard] ? i : shard;
			}
			assigned.put(storageSystem, shard);
			metaIndex.setValue(ShardAssignments.class, new ShardAssignments(assigned));
		}
		return shards.get(shard);
	}

	/** The union of the shards. */
	private class ShardedStorageSystemProvider implements IStorageSystemProvider {

		@Override
		public IStorageSystem openStorageSystem(String name) throws StorageException {
			return getShard(name).openStorageSystem(name);
		}

		@Override
		public Set<String> listStorageSystems() throws StorageException {
			Set<String> names = new TreeSet<>();
			for (IStorageSystemProvider shard : shards) {
				names.addAll(shard.listStorageSystems());
			}
			return names;
		}

		@Override
		public void close() throws StorageException {
			for (IStorageSystemProvider shard : shards) {
				shard.close();
			}
		}
	}
}
