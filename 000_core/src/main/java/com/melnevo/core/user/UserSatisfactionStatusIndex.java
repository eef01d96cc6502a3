package com.melnevo.core.user;

import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** When each user was last asked for satisfaction feedback (ms since 1970). */
public class UserSatisfactionStatusIndex extends IndexBase {

	/** Constructor. */
	public UserSatisfactionStatusIndex(IStorageSystem storageSystem) {
		super(storageSystem);
	}

	/** Returns (and records) whether to ask the user now: not asked for 90 days and active on 5 days since. */
	public static boolean shouldPromptUserForFeedback(String username, UserSatisfactionStatusIndex statusIndex,
			UserActivityIndex activityIndex) throws StorageException {
		long now = System.currentTimeMillis();
		Long lastPrompt = statusIndex.read(username, Long.class);
		long since = lastPrompt == null ? 0 : lastPrompt;
		if (now - since < 90 * 86_400_000L || activityIndex.countActiveDaysSince(username, since) < 5) {
			return false;
		}
		statusIndex.write(username, now);
		return true;
	}
}
