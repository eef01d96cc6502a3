package com.melnevo.core.config;

import java.util.Optional;

/** Settings given as JVM system properties. */
public enum MelnevoSystemProperties {

	/** Portal id of the HubSpot chat shown in the web UI. */
	HUBSPOT_CHAT_PORTAL_ID("com.melnevo.hubspot-chat-portal-id");

	/** Name of the system property. */
	private final String propertyName;

	MelnevoSystemProperties(String propertyName) {
		this.propertyName = propertyName;
	}

	/** Returns the property's value; empty if it is not set or not a number. */
	public Optional<Integer> getValue() {
		return Optional.ofNullable(Integer.getInteger(propertyName));
	}
}
