package org.conqat.engine.core.configuration;

/** Thrown when the server's configuration holds an invalid value. */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public ConfigurationException(String message) {
		super(message);
	}

	/** Constructor. */
	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
