package com.melnevo.index.configuration;

import com.melnevo.core.migration.EMelnevoVersion;
import com.melnevo.core.migration.store.EStorageSystemVersion;

import org.conqat.engine.persistence.index.MetaIndex;
import org.conqat.engine.persistence.store.StorageException;

/** Records which release wrote the stored data. */
public class ArtifactVersionUtil {

	/** Writes the current storage format and release to the meta index. */
	public static void writeCurrentVersionInfoToMetaIndex(MetaIndex metaIndex) throws StorageException {
		metaIndex.setValue(EStorageSystemVersion.class, EStorageSystemVersion.CURRENT_VERSION);
		metaIndex.setValue(EMelnevoVersion.class, EMelnevoVersion.CURRENT_VERSION);
	}
}
