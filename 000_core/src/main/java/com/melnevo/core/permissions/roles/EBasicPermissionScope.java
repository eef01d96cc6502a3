package com.melnevo.core.permissions.roles;

/** Kinds of entities on which {@link EBasicPermission}s are checked. */
public enum EBasicPermissionScope {

	/** Users, by username. */
	USERS("User");

	/** The name shown to users. */
	public final String readableName;

	EBasicPermissionScope(String readableName) {
		this.readableName = readableName;
	}
}
