package com.melnevo.core.config;

/** What the workers and loaders need to know of the running instance. */
public class InstanceConfiguration {

	/** The instance's name, or null when none is configured. */
	private final String instanceName;

	/** Constructor. */
	public InstanceConfiguration(String instanceName) {
		this.instanceName = instanceName;
	}

	/** Returns the instance's name, or null when none is configured. */
	public String getInstanceName() {
		return instanceName;
	}
}
