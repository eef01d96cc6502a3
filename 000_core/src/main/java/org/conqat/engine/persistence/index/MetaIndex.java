package org.conqat.engine.persistence.index;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** Facts about a storage system (e.g. its format version), one value per class, stored under the class name. */
public class MetaIndex extends IndexBase {

	/** Constructor. */
	public MetaIndex(IStorageSystem storageSystem) {
		super(storageSystem);
	}

	/** Returns the stored value of the class, or null. */
	public <T> @Nullable T getValue(Class<T> type) throws StorageException {
		return read(type.getName(), type);
	}

	/** Stores the value of the class. */
	public <T> void setValue(Class<T> type, T value) throws StorageException {
		write(type.getName(), value);
	}
}
