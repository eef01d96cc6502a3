package com.melnevo.index.repository.artifact_store.external_storage;

import com.melnevo.core.analysis.trigger.PrivilegedTriggerBase;
import com.melnevo.core.index.IndexLayer;
import com.melnevo.core.runtime.impl.scheduling.PeriodicMaintenanceJobRegistry;

import java.util.Set;

import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** The external artifact storage: uploads kept in the global store {@value #STORE}, keyed {@code <project>/<name>}. */
public class ExternalStorageConstants {

	private static final String STORE = "ExternalStorage";

	/** Registers the daily hook that drops the uploads of projects whose storage system is gone. */
	public static void registerProjectConfigurationHooks() {
		PeriodicMaintenanceJobRegistry.getInstance()
				.addScheduledTrigger(PeriodicMaintenanceJobRegistry.DAILY_CRON_EXPRESSION, OrphanCleanupTrigger.class);
	}

	/** Removes the uploads of deleted projects. */
	public static class OrphanCleanupTrigger extends PrivilegedTriggerBase {

		@Override
		public void run(IndexLayer indexLayer) throws StorageException {
			Set<String> projects = indexLayer.getRawStorageSystemProvider().listStorageSystems();
			IStorageSystem storageSystem = indexLayer.openRawGlobalStorageSystem();
			for (String key : storageSystem.scan(STORE, "").keySet()) {
				if (!projects.contains(key.substring(0, Math.max(0, key.indexOf('/'))))) {
					storageSystem.remove(STORE, key);
				}
			}
		}
	}
}
