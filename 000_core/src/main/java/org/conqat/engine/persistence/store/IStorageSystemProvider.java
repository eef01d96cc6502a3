package org.conqat.engine.persistence.store;

import java.util.Set;

/** Opens named storage systems: {@link #GLOBAL_STORAGE_SYSTEM} and one per project (its internal id). */
public interface IStorageSystemProvider extends AutoCloseable {

	/** Name of the storage system of the instance-wide data. */
	String GLOBAL_STORAGE_SYSTEM = "__global__";

	/** Opens the storage system with the given name, creating it when needed. */
	IStorageSystem openStorageSystem(String name) throws StorageException;

	/** Returns the names of the storage systems that hold data. */
	Set<String> listStorageSystems() throws StorageException;

	/** Closes the underlying database; the provider must not be used afterwards. */
	@Override
	void close() throws StorageException;
}
