/*
 * Checks how RamUtils turns heap sizes into megabytes and whether that RAM suffices for a number
 * of workers.
 */
package com.melnevo.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Tests {@link RamUtils}. */
class RamUtilsTest {

	@Test
	void ramCheckForWorkers() {
		// 6g gives 6 × 1024 = 6144 MB and 524288k gives 524288 / 1024 = 512 MB.
		long ram = RamUtils.getRamSizeMB("-Xmx6g");
		assertEquals(6144, ram);
		assertEquals(512, RamUtils.getRamSizeMB("524288k"));
		assertTrue(RamUtils.hasSufficientRam(4, ram));
		assertFalse(RamUtils.hasSufficientRam(8, ram));
		assertTrue(RamUtils.getRamSizeMB(RamUtils.getXmxArgument()) > 0);
	}
}
