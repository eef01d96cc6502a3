package com.melnevo.core.metrics.schema;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/** The metrics computed for the elements of a project. */
public class MetricDirectorySchema {

	@JsonProperty("entries")
	private final List<MetricDirectorySchemaEntry> entries;

	/** Constructor. */
	@JsonCreator
	public MetricDirectorySchema(@JsonProperty("entries") List<MetricDirectorySchemaEntry> entries) {
		this.entries = List.copyOf(entries);
	}

	/** Returns the metrics in schema order. */
	public List<MetricDirectorySchemaEntry> getAllEntries() {
		return entries;
	}
}
