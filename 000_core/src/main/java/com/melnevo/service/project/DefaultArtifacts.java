package com.melnevo.service.project;

import java.util.List;
import java.util.Map;

import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.index.schema.GlobalStorageSystem;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** Index of the dashboard templates ({@code dashboard/<name>}) and threshold profiles ({@code threshold/<name>}). */
public class DefaultArtifacts extends IndexBase {

	/** Constructor. */
	public DefaultArtifacts(IStorageSystem storageSystem) {
		super(storageSystem);
	}

	/** Stores the default dashboard template (widgets) unless there is one. */
	public static void loadDefaultDashboardTemplates(GlobalStorageSystem storage) throws StorageException {
		storeIfNone(storage, "dashboard/", List.of("Metrics Table", "Findings Trend"));
	}

	/** Stores the default threshold profile (metric: yellow, red) unless there is one. */
	public static void loadDefaultThresholdProfiles(GlobalStorageSystem storage) throws StorageException {
		storeIfNone(storage, "threshold/", Map.of("Line Coverage", List.of(0.7, 0.5)));
	}

	private static void storeIfNone(GlobalStorageSystem storage, String prefix, Object value) throws StorageException {
		DefaultArtifacts index = storage.openGlobalIndex(DefaultArtifacts.class);
		if (index.storageSystem.scan(index.storeName, prefix).isEmpty()) {
			index.write(prefix + "Default", value);
		}
	}
}
