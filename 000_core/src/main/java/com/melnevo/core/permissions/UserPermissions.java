package com.melnevo.core.permissions;

import com.melnevo.core.permissions.roles.EGlobalPermission;

import java.util.Set;

/** A user's grant holders in the {@link PermissionIndex}, admin state and global permissions. */
public record UserPermissions(String username, Set<String> holders, boolean admin,
		Set<EGlobalPermission> globalPermissions) {
}
