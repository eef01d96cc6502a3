/*
 * Empties the storage systems that no known project owns: it starts from every storage system
 * name, drops the global one and each project's internal id, and removes every key of every store
 * in what remains.
 */
package com.melnevo.service.admin.compaction;

import com.melnevo.core.analysis.trigger.PrivilegedTriggerBase;
import com.melnevo.core.index.IndexLayer;
import com.melnevo.core.index.ProjectIndex;

import java.util.HashSet;
import java.util.Set;

import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.IStorageSystemProvider;
import org.conqat.engine.persistence.store.StorageException;

/** Removes the data of the storage systems whose project no longer exists. */
public class DatabaseCleanupMaintenanceTrigger extends PrivilegedTriggerBase {

	@Override
	public void run(IndexLayer indexLayer) throws StorageException {
		IStorageSystemProvider provider = indexLayer.getRawStorageSystemProvider();
		Set<String> orphans = new HashSet<>(provider.listStorageSystems());
		// The global storage system belongs to no project, so it must leave the candidate set
		// before anything is deleted.
		orphans.remove(IStorageSystemProvider.GLOBAL_STORAGE_SYSTEM);
		indexLayer.openGlobalIndex(ProjectIndex.class).getAllProjects()
				.forEach(project -> orphans.remove(project.getInternalId().toString()));
		for (String orphan : orphans) {
			IStorageSystem storageSystem = provider.openStorageSystem(orphan);
			for (String store : storageSystem.listStores()) {
				for (String key : storageSystem.scan(store, "").keySet()) {
					storageSystem.remove(store, key);
				}
			}
		}
	}
}
