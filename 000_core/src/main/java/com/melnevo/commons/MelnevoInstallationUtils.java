package com.melnevo.commons;

import java.io.File;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Stream;

/** Access to the installation's {@code config/} folder (in the working directory). */
public class MelnevoInstallationUtils {

	/** The installation's configuration folder. */
	private static final File CONFIG_DIRECTORY = new File("config").getAbsoluteFile();

	/** Returns the file of the given name in the configuration folder, if it exists. */
	public static Optional<File> locateConfigFile(String name) {
		File file = new File(CONFIG_DIRECTORY, name);
		return Optional.of(file).filter(File::isFile);
	}

	/** Returns the files in the configuration folder; none if the folder does not exist. */
	public static Stream<File> listConfigFiles() {
		File[] files = CONFIG_DIRECTORY.listFiles(File::isFile);
		if (files == null) {
			return Stream.empty();
		}
		return Arrays.stream(files).sorted();
	}
}
