package com.melnevo.core.user;

import java.util.Arrays;
import java.util.stream.LongStream;

import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** The days (since 1970, UTC) of the last year on which each user was active. */
public class UserActivityIndex extends IndexBase {

	private static final long DAY_MILLIS = 86_400_000;

	/** Constructor. */
	public UserActivityIndex(IStorageSystem storageSystem) {
		super(storageSystem);
	}

	/** Records that the user was active at the time (ms since 1970). */
	public void recordActivity(String username, long timestamp) throws StorageException {
		long day = timestamp / DAY_MILLIS;
		long[] days = read(username, long[].class);
		if (days == null || Arrays.stream(days).noneMatch(known -> known == day)) {
			LongStream kept = days == null ? LongStream.empty() : Arrays.stream(days).filter(d -> d > day - 365);
			write(username, LongStream.concat(kept, LongStream.of(day)).toArray());
		}
	}

	/** Returns on how many days since the time (ms since 1970) the user was active. */
	public int countActiveDaysSince(String username, long timestamp) throws StorageException {
		long[] days = read(username, long[].class);
		return days == null ? 0 : (int) Arrays.stream(days).filter(day -> day >= timestamp / DAY_MILLIS).count();
	}
}
