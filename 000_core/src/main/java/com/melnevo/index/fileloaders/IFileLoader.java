package com.melnevo.index.fileloaders;

import com.melnevo.core.config.InstanceConfiguration;
import com.melnevo.core.index.IndexLayer;

import java.io.File;
import java.io.IOException;

import org.conqat.engine.persistence.distribution.ILockProvider;

/** Loads a file of one type, given at start-up, into the stored data. */
public interface IFileLoader {

	/** Loads the file and returns a message describing what was loaded. */
	String loadFile(File file, IndexLayer indexLayer, ILockProvider lockProvider,
			InstanceConfiguration instanceConfiguration) throws IOException, ReflectiveOperationException;
}
