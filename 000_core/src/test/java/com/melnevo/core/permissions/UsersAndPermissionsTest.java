/*
 * Checks the built-in admin user and the permission model on an in-memory IndexLayer. The
 * constructor creates the default user. The helpers log in as admin with a chosen password,
 * register projects in ProjectIndex, and assemble ServicePermissions. They draw on the user's
 * permissions from UserPermissionsProvider, the PermissionIndex and the global PermissionCache.
 * The tests contrast the admin, who sees every project, with a user whose only view comes from a
 * group grant.
 */
package com.melnevo.core.permissions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnevo.core.authenticate.AuthenticationManager;
import com.melnevo.core.index.IndexLayer;
import com.melnevo.core.index.ProjectIndex;
import com.melnevo.core.option.server.ServerOptionIndex;
import com.melnevo.core.permissions.roles.EBasicPermission;
import com.melnevo.core.permissions.roles.EBasicPermissionScope;
import com.melnevo.core.permissions.roles.EProjectPermission;
import com.melnevo.core.user.User;
import com.melnevo.core.user.UserGroupIndex;
import com.melnevo.core.user.UserIndex;
import com.melnevo.core.user.UserUtils;

import jakarta.ws.rs.ForbiddenException;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.conqat.engine.index.shared.InternalProjectId;
import org.conqat.engine.index.shared.ProjectInfo;
import org.conqat.engine.index.shared.PublicProjectId;
import org.conqat.engine.persistence.cache.StorageCacheRegistry;
import org.conqat.engine.persistence.config.DatabaseConfiguration;
import org.conqat.engine.persistence.distribution.LocalMessageBroker;
import org.junit.jupiter.api.Test;

/** Tests the default user, password login and the permissions of admins and other users. */
class UsersAndPermissionsTest {

	private final LocalMessageBroker broker = new LocalMessageBroker();

	private final IndexLayer layer;

	/**
	 * JUnit Jupiter creates a new instance per test method by default, so each test starts from a
	 * fresh memory store holding just the default user.
	 */
	UsersAndPermissionsTest() throws Exception {
		layer = new IndexLayer(new DatabaseConfiguration(DatabaseConfiguration.EDatabaseType.MEMORY, null, null)
				.createStorageSystemProvider(1), StorageCacheRegistry.createCacheProvider(broker), broker, null);
		UserUtils.createDefaultUser(layer);
	}

	@Test
	void defaultAdminLogsInWithItsPasswordOnly() throws Exception {
		String hash = login("admin").getPasswordHash();
		// Calling createDefaultUser again must keep the existing admin, which shows as an
		// unchanged password hash.
		UserUtils.createDefaultUser(layer);
		assertEquals(hash, login("admin").getPasswordHash());
		// A wrong password yields null rather than an exception.
		assertNull(login("wrong"));
	}

	@Test
	void othersSeeOnlyGrantedProjectsAndEditOnlyThemselves() throws Exception {
		InternalProjectId granted = project("granted");
		project("other");
		layer.openGlobalIndex(UserGroupIndex.class).addGroup("devs", broker);
		// VIEW on the granted project goes to group devs, not to bob; bob gets it only through his
		// membership in devs.
		layer.openGlobalIndex(PermissionIndex.class).grant("group:devs", granted, EProjectPermission.VIEW, broker);
		User bob = new User("bob", "Bob", AuthenticationManager.BUILT_IN_AUTHENTICATOR, null, Set.of("devs"));
		layer.openGlobalIndex(UserIndex.class).setUser(bob, broker);

		assertTrue(permissions(login("admin")).createPermissionSummary().isAdmin());
		// Admin sees both projects created above although neither was granted to it.
		assertEquals(2, permissions(login("admin")).getVisibleProjects().size());
		ServicePermissions bobs = permissions(bob);
		assertFalse(bobs.createPermissionSummary().isAdmin());
		assertEquals(List.of("granted"), bobs.getVisibleProjects().stream().map(ProjectInfo::getName).toList());
		// Bob may not edit the admin user but may edit himself; the call below passes by not
		// throwing ForbiddenException.
		assertThrows(ForbiddenException.class,
				() -> bobs.checkBasicPermission(EBasicPermissionScope.USERS, "admin", EBasicPermission.EDIT));
		bobs.checkBasicPermission(EBasicPermissionScope.USERS, "bob", EBasicPermission.EDIT);
	}

	/**
	 * Always authenticates the user admin; only the password varies between calls.
	 */
	private User login(String password) throws Exception {
		return AuthenticationManager.getInstance().authenticate("admin", password.toCharArray(),
				layer.openGlobalIndex(UserIndex.class), layer.openGlobalIndex(ServerOptionIndex.class), true);
	}

	private InternalProjectId project(String name) throws Exception {
		// A random internal id keeps projects apart; the name also serves as the single public id.
		InternalProjectId id = new InternalProjectId(UUID.randomUUID());
		layer.openGlobalIndex(ProjectIndex.class)
				.putProject(new ProjectInfo(id, null, name, Set.of(new PublicProjectId(name)), null, null, 0, null));
		return id;
	}

	private ServicePermissions permissions(User user) throws Exception {
		PermissionIndex index = layer.openGlobalIndex(PermissionIndex.class);
		// The same PermissionIndex instance is passed both to the permissions provider and to
		// ServicePermissions.
		return new ServicePermissions(new UserPermissionsProvider(layer.openGlobalIndex(UserGroupIndex.class), index,
				layer.getStorageSystemCacheProvider("__global__").getCacheAccess(PermissionCache.class))
				.getUserPermissions(user), null, layer.openGlobalIndex(ProjectIndex.class), index);
	}
}
