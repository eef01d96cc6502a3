package com.melnevo.core.permissions;

import java.util.HashMap;
import java.util.Map;

/** Cache of the {@link UserPermissions} by username. */
public class PermissionCache {

	/** The cached permissions. */
	final Map<String, UserPermissions> permissionsByUser = new HashMap<>();
}
