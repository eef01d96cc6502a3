package com.melnevo.core.option.user;

import com.melnevo.core.option.IOption;
import com.melnevo.core.option.Option;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** The stored values of the user options: instance-wide values by id and each user's own values. */
public class UserOptionIndex extends IndexBase {

	/** Constructor. */
	public UserOptionIndex(IStorageSystem storageSystem) {
		super(storageSystem);
	}

	/** Returns the instance-wide value of the option, or null if none is stored or the id is unknown. */
	public @Nullable IOption getOption(String id) throws StorageException {
		Class<? extends IOption> type = UserOptionRegistry.getInstance().getOptionClass(id);
		return type == null ? null : read("instance/" + id, type);
	}

	/** Returns the user's value of the option, or null. */
	public <T extends IOption> @Nullable T getUserOption(String user, Class<T> type) throws StorageException {
		return read(userKey(user, type), type);
	}

	/** Stores the user's value of the option. */
	public void setUserOption(String user, IOption option) throws StorageException {
		write(userKey(user, option.getClass()), option);
	}

	private static String userKey(String user, Class<?> type) {
		return "user/" + user + "/" + idOf(type);
	}

	private static String idOf(Class<?> type) {
		return type.getAnnotation(Option.class).id();
	}
}
