package org.conqat.engine.persistence.index.schema;

import java.lang.reflect.InvocationTargetException;

import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** The storage system of the instance-wide data, giving access to its indices. */
public class GlobalStorageSystem {

	private final IStorageSystem storageSystem;

	/** Constructor. */
	public GlobalStorageSystem(IStorageSystem storageSystem) {
		this.storageSystem = storageSystem;
	}

	/** Opens the index by calling its constructor that takes the storage system. */
	public <T> T openGlobalIndex(Class<T> indexClass) throws StorageException {
		try {
			return indexClass.getConstructor(IStorageSystem.class).newInstance(storageSystem);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof StorageException storageException) {
				throw storageException;
			}
			throw new StorageException("Cannot open index " + indexClass.getName(), e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new StorageException("Cannot open index " + indexClass.getName(), e);
		}
	}
}
