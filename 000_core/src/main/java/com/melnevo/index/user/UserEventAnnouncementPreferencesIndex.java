package com.melnevo.index.user;

import java.util.Arrays;
import java.util.Set;

import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** The ids of the event announcements each user has hidden, by user name. */
public class UserEventAnnouncementPreferencesIndex extends IndexBase {

	/** Constructor. */
	public UserEventAnnouncementPreferencesIndex(IStorageSystem storageSystem) {
		super(storageSystem);
	}

	/** Returns the ids of the events the user has hidden. */
	public Set<String> getHiddenEventsForUser(String user) throws StorageException {
		String[] hidden = read(user, String[].class);
		return hidden == null ? Set.of() : Set.copyOf(Arrays.asList(hidden));
	}
}
