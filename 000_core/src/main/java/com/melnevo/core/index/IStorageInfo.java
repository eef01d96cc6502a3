package com.melnevo.core.index;

import org.conqat.engine.persistence.index.schema.GlobalStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** Access to the stored data, as given to option validation. */
public interface IStorageInfo {

	/** Opens the global storage system. */
	GlobalStorageSystem openGlobalStorageSystem() throws StorageException;
}
