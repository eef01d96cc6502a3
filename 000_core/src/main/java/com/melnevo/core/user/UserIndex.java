package com.melnevo.core.user;

import java.util.regex.Pattern;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.engine.persistence.cache.StorageCacheRegistry;
import org.conqat.engine.persistence.distribution.IMessageBroker;
import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** The users, by username. */
public class UserIndex extends IndexBase {

	/** Pattern of the characters that a username must not contain. */
	public static final Pattern USERNAME_FORBIDDEN_CHARACTERS_REGEX = Pattern.compile("[\\s/\\\\:*?\"<>|#%]");

	/** Constructor. */
	public UserIndex(IStorageSystem storageSystem) {
		super(storageSystem);
	}

	/** Returns the user, or null. */
	public @Nullable User getUser(String username) throws StorageException {
		return read(username, User.class);
	}

	/** Stores the user and announces the change of the global storage system (resetting its caches). */
	public void setUser(User user, IMessageBroker messageBroker) throws StorageException {
		if (user.getUsername().isEmpty() || USERNAME_FORBIDDEN_CHARACTERS_REGEX.matcher(user.getUsername()).find()) {
			throw new IllegalArgumentException("Invalid username: " + user.getUsername());
		}
		write(user.getUsername(), user);
		announceChange(messageBroker);
	}

	/** Returns whether any user exists. */
	public boolean hasUsers() throws StorageException {
		return !storageSystem.scan(storeName, "").isEmpty();
	}

	/** Announces a change of the global storage system, which resets its caches. */
	public static void announceChange(IMessageBroker messageBroker) {
		messageBroker.publish(StorageCacheRegistry.STORAGE_SYSTEM_CHANGED_TOPIC, "__global__");
	}
}
