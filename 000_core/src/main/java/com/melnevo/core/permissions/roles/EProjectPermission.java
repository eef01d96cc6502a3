package com.melnevo.core.permissions.roles;

/** Permissions on a project. */
public enum EProjectPermission {

	/** See the project. */
	VIEW("View");

	/** The name shown to users. */
	public final String readableName;

	EProjectPermission(String readableName) {
		this.readableName = readableName;
	}
}
