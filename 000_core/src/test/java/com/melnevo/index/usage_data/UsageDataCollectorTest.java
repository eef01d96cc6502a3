/*
 * Checks that calculateActiveUsers counts only timestamps inside the period. Of timestamps 1, 89,
 * 91 and 400 days old, only the two within 90 days count.
 */
package com.melnevo.index.usage_data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Duration;
import java.time.Period;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Tests {@link UsageDataCollector}. */
class UsageDataCollectorTest {

	@Test
	void countsOnlyTheLast90Days() {
		long now = System.currentTimeMillis();
		List<Long> timestamps = List.of(now - days(1), now - days(89), now - days(91), now - days(400));
		assertEquals(2, UsageDataCollector.calculateActiveUsers(Period.ofDays(90), timestamps));
	}

	private static long days(int days) {
		return Duration.ofDays(days).toMillis();
	}
}
