package com.melnevo.core.permissions.roles;

/** Permissions that are not bound to a project. */
public enum EGlobalPermission {

	/** Use the administration services. */
	ACCESS_ADMINISTRATIVE_SERVICES("Access administrative services");

	/** The name shown to users. */
	public final String readableName;

	EGlobalPermission(String readableName) {
		this.readableName = readableName;
	}
}
