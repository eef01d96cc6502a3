package com.melnevo.core.utils;

import net.openhft.hashing.LongHashFunction;

/** xxHash helpers. */
public class XXHashUtils {

	/** Returns the 64-bit xxHash (seed 0) of the bytes. */
	public static long xxhash64(byte[] bytes) {
		return LongHashFunction.xx().hashBytes(bytes);
	}
}
