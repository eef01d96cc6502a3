package com.melnevo.service.framework;

/** Thrown when the service server cannot start, e.g. because a port cannot be bound. */
public class ServerStartFailedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public ServerStartFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
