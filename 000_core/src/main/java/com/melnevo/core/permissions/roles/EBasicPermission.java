package com.melnevo.core.permissions.roles;

/** Permissions on one entity of an {@link EBasicPermissionScope}. */
public enum EBasicPermission {

	/** Change the entity. */
	EDIT("Edit");

	/** The name shown to users. */
	public final String readableName;

	EBasicPermission(String readableName) {
		this.readableName = readableName;
	}
}
