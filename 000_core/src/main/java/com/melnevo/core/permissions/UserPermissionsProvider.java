/*
 * Builds a user's UserPermissions once and keeps it in the shared PermissionCache, keyed by
 * username. The holders are the user and each listed group that the UserGroupIndex knows. Their
 * grants in the PermissionIndex decide the global permissions, and membership in the
 * administrators group yields all of them.
 */
package com.melnevo.core.permissions;

import com.melnevo.core.permissions.roles.EGlobalPermission;
import com.melnevo.core.user.User;
import com.melnevo.core.user.UserGroupIndex;
import com.melnevo.core.user.UserUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.conqat.engine.persistence.cache.SynchronizedCacheAccess;
import org.conqat.engine.persistence.store.StorageException;

/** Computes and caches {@link UserPermissions}; members of the group Administrators hold every permission. */
public class UserPermissionsProvider {

	private final UserGroupIndex groupIndex;

	private final PermissionIndex permissionIndex;

	private final SynchronizedCacheAccess<PermissionCache> cacheAccess;

	/** Constructor. */
	public UserPermissionsProvider(UserGroupIndex groupIndex, PermissionIndex permissionIndex,
			SynchronizedCacheAccess<PermissionCache> cacheAccess) {
		this.groupIndex = groupIndex;
		this.permissionIndex = permissionIndex;
		this.cacheAccess = cacheAccess;
	}

	/** Returns the user's permissions. */
	public UserPermissions getUserPermissions(User user) throws StorageException {
		return cacheAccess.access(cache -> {
			UserPermissions permissions = cache.permissionsByUser.get(user.getUsername());
			if (permissions == null) {
				Set<String> holders = new HashSet<>(Set.of("user:" + user.getUsername()));
				for (String group : user.getGroups()) {
					// Group names the index does not know are left out, so no grants are read for
					// them and they cannot make the user an administrator.
					if (groupIndex.hasGroup(group)) {
						holders.add("group:" + group);
					}
				}
				boolean admin = holders.contains("group:" + UserUtils.ADMINISTRATORS_GROUP);
				Set<String> grants = permissionIndex.getGrants(holders);
				permissions = new UserPermissions(user.getUsername(), holders, admin,
						Arrays.stream(EGlobalPermission.values())
								.filter(permission -> admin || grants.contains(permission.name()))
								.collect(Collectors.toSet()));
				// While this entry stays in the cache, later calls for the same username read
				// neither index again.
				cache.permissionsByUser.put(user.getUsername(), permissions);
			}
			return permissions;
		});
	}
}
