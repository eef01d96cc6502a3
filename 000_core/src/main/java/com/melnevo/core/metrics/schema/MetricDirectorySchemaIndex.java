package com.melnevo.core.metrics.schema;

import java.util.List;

import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.uniformpath.UniformPath;

/** The metric schemas of a project, one per type of element, in the project's storage system. */
public class MetricDirectorySchemaIndex extends IndexBase {

	/** Constructor. */
	public MetricDirectorySchemaIndex(IStorageSystem storageSystem) {
		super(storageSystem);
	}

	/** Returns the schema of the type; an empty one if the project has none. */
	public MetricDirectorySchema getSchema(UniformPath.EType type) throws StorageException {
		MetricDirectorySchema schema = read(type.name(), MetricDirectorySchema.class);
		return schema == null ? new MetricDirectorySchema(List.of()) : schema;
	}
}
