package com.melnevo.reportparser.parser;

/** Thrown when a coverage report cannot be parsed. */
public class ReportParserException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public ReportParserException(String message) {
		super(message);
	}

	/** Constructor. */
	public ReportParserException(Throwable cause) {
		super(cause);
	}

	/** Constructor. */
	public ReportParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
