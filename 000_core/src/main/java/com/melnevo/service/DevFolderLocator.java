package com.melnevo.service;

import java.io.File;

import org.checkerframework.checker.nullness.qual.Nullable;

/** Finds files of the Melnevo source repository when running from a checkout. */
public class DevFolderLocator {

	/** Returns the path below the repository root (searched upwards from the working dir), or null. */
	public static @Nullable File getFileInMelnevoRepository(String path) {
		for (File folder = new File("").getAbsoluteFile(); folder != null; folder = folder.getParentFile()) {
			if (new File(folder, "000_core/pom.xml").isFile()) {
				return new File(folder, path);
			}
		}
		return null;
	}
}
