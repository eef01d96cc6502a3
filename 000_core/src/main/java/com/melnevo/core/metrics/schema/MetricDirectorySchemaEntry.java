package com.melnevo.core.metrics.schema;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/** One metric of a {@link MetricDirectorySchema}. */
public class MetricDirectorySchemaEntry {

	@JsonProperty("name")
	private final String name;

	/** Constructor. */
	@JsonCreator
	public MetricDirectorySchemaEntry(@JsonProperty("name") String name) {
		this.name = name;
	}

	/** Returns the metric's name. */
	public String getName() {
		return name;
	}
}
