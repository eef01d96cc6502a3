package org.conqat.engine.persistence.index;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.engine.commons.util.JsonUtils;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/**
 * Base class of the indices: keeps JSON values in the store named after the index class. Subclasses have a public
 * constructor taking the {@link IStorageSystem}, so that they can be opened reflectively.
 */
public abstract class IndexBase {

	/** The storage system holding the index. */
	protected final IStorageSystem storageSystem;

	/** The name of the index's store: the simple name of the index class. */
	protected final String storeName;

	/** Constructor. */
	protected IndexBase(IStorageSystem storageSystem) {
		this.storageSystem = storageSystem;
		this.storeName = getClass().getSimpleName();
	}

	/** Reads the JSON value of the key, or null. */
	protected <T> @Nullable T read(String key, Class<T> type) throws StorageException {
		byte[] value = storageSystem.get(storeName, key);
		return value == null ? null : fromJson(key, value, type);
	}

	/** Writes the value of the key as JSON. */
	protected void write(String key, Object value) throws StorageException {
		try {
			storageSystem.put(storeName, key, JsonUtils.getObjectMapper().writeValueAsBytes(value));
		} catch (IOException e) {
			throw new StorageException("Cannot write " + key + " to " + storeName + ": " + e.getMessage(), e);
		}
	}

	/** Removes the key. */
	protected void remove(String key) throws StorageException {
		storageSystem.remove(storeName, key);
	}

	/** Removes all keys with the prefix. */
	protected void removeAll(String prefix) throws StorageException {
		for (String key : storageSystem.scan(storeName, prefix).keySet()) {
			remove(key);
		}
	}

	/** Reads the JSON values of all keys with the prefix, sorted by key. */
	protected <T> Map<String, T> readAll(String prefix, Class<T> type) throws StorageException {
		Map<String, T> result = new LinkedHashMap<>();
		for (Map.Entry<String, byte[]> entry : storageSystem.scan(storeName, prefix).entrySet()) {
			result.put(entry.getKey(), fromJson(entry.getKey(), entry.getValue(), type));
		}
		return result;
	}

	private <T> T fromJson(String key, byte[] value, Class<T> type) throws StorageException {
		try {
			return JsonUtils.getObjectMapper().readValue(value, type);
		} catch (IOException e) {
			throw new StorageException("Cannot read " + key + " from " + storeName + ": " + e.getMessage(), e);
		}
	}
}
