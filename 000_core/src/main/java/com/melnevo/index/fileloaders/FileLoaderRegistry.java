package com.melnevo.index.fileloaders;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.conqat.lib.commons.filesystem.FileSystemUtils;

/** Knows the loader of each type of file that can be given at start-up, by file extension. */
public class FileLoaderRegistry {

	private static final FileLoaderRegistry INSTANCE = new FileLoaderRegistry();

	private final Map<String, IFileLoader> loaders = Map.of("zip", new MelnevoBackupFileLoader());

	/** Returns the single instance. */
	public static FileLoaderRegistry getInstance() {
		return INSTANCE;
	}

	/** Returns the loader for the file's type, or null after logging why there is none. */
	public IFileLoader getFileLoader(File file, Logger logger) {
		String extension = FileSystemUtils.getFileExtension(file.getName());
		IFileLoader loader = extension == null ? null : loaders.get(extension.toLowerCase(Locale.ROOT));
		if (loader == null) {
			logger.error("Cannot load " + file + ": no loader for files of type '" + extension + "' (known: "
					+ loaders.keySet() + ")");
		}
		return loader;
	}
}
