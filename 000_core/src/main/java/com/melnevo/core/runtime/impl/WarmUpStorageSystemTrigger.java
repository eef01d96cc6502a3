/*
 * Reads every entry of every store in every storage system that the raw provider lists, then logs
 * the total, so that later reads find the data in the database's caches.
 */
package com.melnevo.core.runtime.impl;

import com.melnevo.core.analysis.trigger.PrivilegedTriggerBase;
import com.melnevo.core.index.IndexLayer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.IStorageSystemProvider;
import org.conqat.engine.persistence.store.StorageException;

/** Reads every store of every storage system once, so that the database's caches hold the data. */
public class WarmUpStorageSystemTrigger extends PrivilegedTriggerBase {

	private static final Logger LOGGER = LogManager.getLogger();

	@Override
	public void run(IndexLayer indexLayer) throws StorageException {
		IStorageSystemProvider provider = indexLayer.getRawStorageSystemProvider();
		long entries = 0;
		for (String name : provider.listStorageSystems()) {
			IStorageSystem storageSystem = provider.openStorageSystem(name);
			for (String store : storageSystem.listStores()) {
				// An empty prefix scans the whole store; only the size of the result is kept, so
				// stores of 10 and 5 entries add 15 to the count.
				entries += storageSystem.scan(store, "").size();
			}
		}
		LOGGER.info("Storage warm-up read {} entries", entries);
	}
}
