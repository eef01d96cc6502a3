package com.melnevo.core.permissions;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.core.permissions.roles.EGlobalPermission;

import java.util.Set;

/** The user's permissions as sent to the web UI. */
public class PermissionSummary {

	@JsonProperty("isAdmin")
	private final boolean admin;

	@JsonProperty("globalPermissions")
	private final Set<EGlobalPermission> globalPermissions;

	/** Constructor. */
	public PermissionSummary(boolean admin, Set<EGlobalPermission> globalPermissions) {
		this.admin = admin;
		this.globalPermissions = globalPermissions;
	}

	/** Returns whether the user is an administrator. */
	public boolean isAdmin() {
		return admin;
	}
}
