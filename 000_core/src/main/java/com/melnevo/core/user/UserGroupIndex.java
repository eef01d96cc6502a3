package com.melnevo.core.user;

import org.conqat.engine.persistence.distribution.IMessageBroker;
import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** The user groups. Their members are the users naming them in {@link User#getGroups()}. */
public class UserGroupIndex extends IndexBase {

	/** Constructor. */
	public UserGroupIndex(IStorageSystem storageSystem) {
		super(storageSystem);
	}

	/** Creates the group. */
	public void addGroup(String name, IMessageBroker messageBroker) throws StorageException {
		write(name, name);
		UserIndex.announceChange(messageBroker);
	}

	/** Returns whether the group exists; memberships of other groups grant nothing. */
	public boolean hasGroup(String name) throws StorageException {
		return read(name, String.class) != null;
	}
}
