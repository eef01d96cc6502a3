package com.melnevo.index.resource.retrieval_strategy;

import com.melnevo.core.metrics.schema.MetricDirectorySchemaIndex;
import com.melnevo.core.user.User;

import org.conqat.engine.persistence.index.schema.GlobalStorageSystem;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.lib.commons.uniformpath.UniformPath;

/** Creates the {@link IMetricRetrievalStrategy} for a type of project element. */
public class MetricRetrievalStrategyFactory {

	/**
	 * Returns the strategy reading the metrics of the type from the project's storage system. The stored schemas do
	 * not depend on the global storage system or the user, which the services pass along.
	 */
	public static IMetricRetrievalStrategy getStrategy(UniformPath.EType type, IStorageSystem projectStorage,
			GlobalStorageSystem globalStorage, User user) {
		MetricDirectorySchemaIndex index = new MetricDirectorySchemaIndex(projectStorage);
		return () -> index.getSchema(type);
	}
}
