package com.melnevo.core.option.server;

import com.melnevo.core.option.IOption;
import com.melnevo.core.option.Option;

import java.util.LinkedHashMap;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** The stored server options: single options under their id, multi-option entries under {@code <id>#<name>}. */
public class ServerOptionIndex extends IndexBase {

	/** Constructor. */
	public ServerOptionIndex(IStorageSystem storageSystem) {
		super(storageSystem);
	}

	/** Returns the stored value of the option, or null. */
	public <T extends IOption> @Nullable T getOption(Class<T> type) throws StorageException {
		return read(idOf(type), type);
	}

	/** Stores the value of the option. */
	public void setOption(IOption option) throws StorageException {
		write(idOf(option.getClass()), option);
	}

	/** Returns the stored entries of the multi-option by name. */
	public <T extends IServerMultiOption> Map<String, T> getMultiOptions(Class<T> type) throws StorageException {
		String prefix = idOf(type) + "#";
		Map<String, T> options = new LinkedHashMap<>();
		readAll(prefix, type).forEach((key, option) -> {
			String name = key.substring(prefix.length());
			option.setName(name);
			options.put(name, option);
		});
		return options;
	}

	/** Stores an entry of the multi-option under the name. */
	public void setMultiOption(String name, IServerMultiOption option) throws StorageException {
		write(idOf(option.getClass()) + "#" + name, option);
	}

	private static String idOf(Class<?> type) {
		return type.getAnnotation(Option.class).id();
	}
}
