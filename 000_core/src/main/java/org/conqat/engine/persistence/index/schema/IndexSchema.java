package org.conqat.engine.persistence.index.schema;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.conqat.engine.persistence.cache.SynchronizedCacheAccess;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** The indices of a storage system with their versions. */
public class IndexSchema {

	/** The store in which a storage system's schema is recorded. */
	private static final String SCHEMA_STORE = "__schema__";

	/** Index (store) name to version. */
	private final Map<String, Integer> indexVersions;

	/** Constructor. */
	public IndexSchema(Map<String, Integer> indexVersions) {
		this.indexVersions = new TreeMap<>(indexVersions);
	}

	/** Returns whether a schema has been saved to the storage system. */
	public static boolean hasSchema(IStorageSystem storageSystem) throws StorageException {
		return !storageSystem.scan(SCHEMA_STORE, "").isEmpty();
	}

	/** Records the index names and versions in the storage system. */
	public void save(IStorageSystem storageSystem, SynchronizedCacheAccess<IndexSchemaCache> cacheAccess)
			throws StorageException {
		for (Map.Entry<String, Integer> entry : indexVersions.entrySet()) {
			storageSystem.put(SCHEMA_STORE, entry.getKey(),
					String.valueOf(entry.getValue()).getBytes(StandardCharsets.UTF_8));
		}
	}
}
