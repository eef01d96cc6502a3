/*
 * Reads characters from a fixed string through the Reader interface, with one cursor that each
 * read advances until it reaches the string's length; no lock is taken.
 */
package com.melnevo.reportparser.utils;

import java.io.IOException;
import java.io.Reader;

/** Unsynchronized {@link java.io.StringReader}. */
public class UnsynchronizedStringReader extends Reader {

	/** The underlying string. */
	private final String string;

	/** Length of string. */
	private final int length;

	/** Next character to read. */
	private int next = 0;

	/** Constructor. */
	public UnsynchronizedStringReader(String string) {
		this.string = string;
		length = string.length();
	}

	@Override
	public int read() throws IOException {
		if (next >= length) {
			return -1;
		}

		return string.charAt(next++);
	}

	@Override
	public int read(char targetBuffer[], int offset, int length) throws IOException {
		if (length == 0) {
			return 0;
		}

		// Here this.length is the string's size, since the parameter length shadows the field.
		if (next >= this.length) {
			return -1;
		}

		// Copies only what remains: with 3 characters left and 10 requested, it copies and returns
		// 3, and the next call returns -1.
		int count = Math.min(this.length - next, length);
		string.getChars(next, next + count, targetBuffer, offset);
		next += count;
		return count;
	}

	@Override
	public void close() throws IOException {
		// Nothing to do
	}

}
