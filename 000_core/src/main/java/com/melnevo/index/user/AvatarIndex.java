package com.melnevo.index.user;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** The avatar images of the users (per size) and the generated default images (per name). */
public class AvatarIndex extends IndexBase {

	private static final String DEFAULT_PREFIX = "DEFAULT:";

	/** Constructor. */
	public AvatarIndex(IStorageSystem storageSystem) {
		super(storageSystem);
	}

	/** Returns the user's image in the size, or null. */
	public byte @Nullable [] getImage(String user, EAvatarSize size) throws StorageException {
		return storageSystem.get(storeName, size.name() + ":" + user);
	}

	/** Stores the user's image in the size. */
	public void putImage(String user, EAvatarSize size, byte[] image) throws StorageException {
		storageSystem.put(storeName, size.name() + ":" + user, image);
	}

	/** Returns the default image generated for the name, or null. */
	public byte @Nullable [] getDefaultImage(String name) throws StorageException {
		return storageSystem.get(storeName, DEFAULT_PREFIX + name);
	}

	/** Stores the default image generated for the name. */
	public void putDefaultImage(String name, byte[] image) throws StorageException {
		storageSystem.put(storeName, DEFAULT_PREFIX + name, image);
	}
}
