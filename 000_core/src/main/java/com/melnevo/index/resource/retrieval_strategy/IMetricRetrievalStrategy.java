package com.melnevo.index.resource.retrieval_strategy;

import com.melnevo.core.metrics.schema.MetricDirectorySchema;

import org.conqat.engine.persistence.store.StorageException;

/** Retrieves the metrics of one type of project element. */
public interface IMetricRetrievalStrategy {

	/** Returns the schema of the metrics. */
	MetricDirectorySchema getMetricDirectorySchema() throws StorageException;
}
