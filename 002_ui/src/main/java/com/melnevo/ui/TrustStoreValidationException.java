package com.melnevo.ui;

/** Thrown when the configured trust store cannot be loaded. */
public class TrustStoreValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public TrustStoreValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}
