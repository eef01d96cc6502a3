package com.melnevo.core.option;

import com.melnevo.core.config.InstanceConfiguration;
import com.melnevo.core.index.IStorageInfo;

import java.io.Serializable;

import org.conqat.engine.persistence.store.StorageException;

/** An option whose value is stored as JSON; its class carries the {@link Option} annotation. */
public interface IOption extends Serializable {

	/** Returns an error message if the option's value is invalid, or null if it is valid. */
	String validate(IStorageInfo storageInfo, InstanceConfiguration instanceConfiguration) throws StorageException;
}
