package com.melnevo.core.analysis.trigger;

import com.melnevo.core.index.IndexLayer;

import org.conqat.engine.persistence.store.StorageException;

/** A maintenance job run by the workers with access to all stored data; subclasses have a public no-arg constructor. */
public abstract class PrivilegedTriggerBase {

	/** Runs the job on the stored data. */
	public abstract void run(IndexLayer indexLayer) throws StorageException;
}
