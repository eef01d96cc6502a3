package org.conqat.engine.persistence.store;

import java.util.Set;
import java.util.SortedMap;

/** A storage system: named stores, each mapping {@code String} keys to {@code byte[]} values. */
public interface IStorageSystem {

	/** Returns the value of the key in the store, or null. */
	byte[] get(String store, String key) throws StorageException;

	/** Sets the value of the key in the store. */
	void put(String store, String key, byte[] value) throws StorageException;

	/** Removes the key from the store. */
	void remove(String store, String key) throws StorageException;

	/** Returns the entries of the store whose keys start with the prefix, sorted by key. */
	SortedMap<String, byte[]> scan(String store, String prefix) throws StorageException;

	/** Returns the names of the stores that hold data. */
	Set<String> listStores() throws StorageException;
}
