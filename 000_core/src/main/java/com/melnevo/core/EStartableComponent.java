package com.melnevo.core;

import java.util.Arrays;

/**
 * The parts of the server that a process may start. All are enabled unless the system property
 * {@code com.melnevo.components} names a comma-separated subset.
 */
public enum EStartableComponent {

	/** The REST and web UI server. */
	SERVICE_SERVER,

	/** The workers running the queued jobs. */
	WORKER;

	/** Returns whether this process starts the component. */
	public boolean isEnabled() {
		String components = System.getProperty("com.melnevo.components");
		return components == null || Arrays.stream(components.split(",")).anyMatch(name -> name.trim().equals(name()));
	}
}
