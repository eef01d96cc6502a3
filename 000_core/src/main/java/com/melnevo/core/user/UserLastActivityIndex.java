package com.melnevo.core.user;

import java.util.ArrayList;
import java.util.List;

import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** The last activity time (ms since 1970) of each user ({@code user/<name>}) and committer ({@code committer/<name>}). */
public class UserLastActivityIndex extends IndexBase {

	/** Constructor. */
	public UserLastActivityIndex(IStorageSystem storageSystem) {
		super(storageSystem);
	}

	/** Records a request of the user (at most every 10 minutes) here and in the {@link UserActivityIndex}. */
	public void recordActivity(String username, long timestamp) throws StorageException {
		Long previous = read("user/" + username, Long.class);
		if (previous == null || timestamp - previous >= 600_000) {
			write("user/" + username, timestamp);
			new UserActivityIndex(storageSystem).recordActivity(username, timestamp);
		}
	}

	/** Returns the last activity time of every user. */
	public List<Long> getLastActivityTimestamps() throws StorageException {
		return new ArrayList<>(readAll("user/", Long.class).values());
	}

	/** Returns the number of committers active within the period. */
	public int getNumberOfCommitters(EUserActivityPeriods period) throws StorageException {
		long start = System.currentTimeMillis() - period.days * 86_400_000L;
		return (int) readAll("committer/", Long.class).values().stream().filter(time -> time >= start).count();
	}
}
