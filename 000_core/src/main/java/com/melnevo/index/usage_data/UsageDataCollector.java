package com.melnevo.index.usage_data;

import java.time.Period;
import java.time.ZonedDateTime;
import java.util.List;

/** Computes usage figures of the instance. */
public class UsageDataCollector {

	/** Returns how many of the last-activity timestamps (ms since 1970) lie within the period before now. */
	public static int calculateActiveUsers(Period period, List<Long> lastActivityTimestamps) {
		long start = ZonedDateTime.now().minus(period).toInstant().toEpochMilli();
		return (int) lastActivityTimestamps.stream().filter(timestamp -> timestamp >= start).count();
	}
}
