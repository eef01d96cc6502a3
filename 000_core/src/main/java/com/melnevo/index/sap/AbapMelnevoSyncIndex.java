package com.melnevo.index.sap;

import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** The synchronisation state of each connected SAP system, by system id. */
public class AbapMelnevoSyncIndex extends IndexBase {

	/** Constructor. */
	public AbapMelnevoSyncIndex(IStorageSystem storageSystem) {
		super(storageSystem);
	}

	/** Removes the states of all SAP systems. */
	public void removeAllStates() throws StorageException {
		removeAll("");
	}
}
