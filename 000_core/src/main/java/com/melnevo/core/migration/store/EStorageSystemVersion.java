package com.melnevo.core.migration.store;

/** The formats of the storage system, named by the releases that write them; kept in the meta index. */
public enum EStorageSystemVersion {

	/** The format of the 8.x releases. */
	VERSION_8,

	/** The format of the 9.x releases. */
	VERSION_9;

	/** The format this release reads and writes. */
	public static final EStorageSystemVersion CURRENT_VERSION = VERSION_9;
}
