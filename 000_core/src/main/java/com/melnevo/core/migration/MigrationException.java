package com.melnevo.core.migration;

/** Thrown when stored data cannot be migrated to the format of this version. */
public class MigrationException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public MigrationException(String message) {
		super(message);
	}

	/** Constructor. */
	public MigrationException(String message, Throwable cause) {
		super(message, cause);
	}
}
