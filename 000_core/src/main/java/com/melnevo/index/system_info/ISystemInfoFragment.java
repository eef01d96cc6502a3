package com.melnevo.index.system_info;

import java.util.Map;

import org.conqat.engine.persistence.store.StorageException;

/** A part of a process's system information, collected anew each time it is stored. */
public interface ISystemInfoFragment {

	/** Returns the fragment's name, unique within a process. */
	default String getName() {
		return getClass().getSimpleName();
	}

	/** Collects the current values by name. */
	Map<String, Object> collect() throws StorageException;
}
