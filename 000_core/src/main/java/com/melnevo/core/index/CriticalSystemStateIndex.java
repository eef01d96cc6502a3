package com.melnevo.core.index;

import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** Critical states of the system (e.g. a failed migration) that must be shown until they are cleared. */
public class CriticalSystemStateIndex extends IndexBase {

	/** Constructor. */
	public CriticalSystemStateIndex(IStorageSystem storageSystem) {
		super(storageSystem);
	}

	/** Removes all recorded states. */
	public void clearStatus() throws StorageException {
		removeAll("");
	}
}
