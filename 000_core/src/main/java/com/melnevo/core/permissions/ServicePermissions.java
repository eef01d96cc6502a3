package com.melnevo.core.permissions;

import com.melnevo.core.index.ProjectIndex;
import com.melnevo.core.permissions.roles.EBasicPermission;
import com.melnevo.core.permissions.roles.EBasicPermissionScope;
import com.melnevo.core.permissions.roles.EGlobalPermission;
import com.melnevo.core.permissions.roles.EProjectPermission;

import jakarta.ws.rs.ForbiddenException;

import java.util.List;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.engine.index.shared.InternalProjectId;
import org.conqat.engine.index.shared.ProjectInfo;
import org.conqat.engine.persistence.store.StorageException;

/** The permissions of a request's user; project grants are read from the {@link PermissionIndex} uncached. */
public class ServicePermissions {

	private final UserPermissions user;

	private final @Nullable InternalProjectId project;

	private final ProjectIndex projectIndex;

	private final PermissionIndex permissionIndex;

	/** Constructor; the project is the request's project, if any. */
	public ServicePermissions(UserPermissions user, @Nullable InternalProjectId project, ProjectIndex projectIndex,
			PermissionIndex permissionIndex) {
		this.user = user;
		this.project = project;
		this.projectIndex = projectIndex;
		this.permissionIndex = permissionIndex;
	}

	/** Returns the summary for the web UI. */
	public PermissionSummary createPermissionSummary() {
		return new PermissionSummary(user.admin(), user.globalPermissions());
	}

	/** Returns whether the user holds the global permission. */
	public boolean hasGlobalPermission(EGlobalPermission permission) {
		return user.globalPermissions().contains(permission);
	}

	/** Returns whether the user holds the permission on the request's project. */
	public boolean hasProjectPermission(EProjectPermission permission) throws StorageException {
		return user.admin() || project != null
				&& permissionIndex.getGrants(user.holders()).contains(project + "/" + permission.name());
	}

	/** Returns the projects the user may view. */
	public List<ProjectInfo> getVisibleProjects() throws StorageException {
		Set<String> grants = permissionIndex.getGrants(user.holders());
		return projectIndex.getAllProjects().stream().filter(info -> user.admin()
				|| grants.contains(info.getInternalId() + "/" + EProjectPermission.VIEW.name())).toList();
	}

	/** Throws a 403 unless the user is an administrator or acts on himself. */
	public void checkBasicPermission(EBasicPermissionScope scope, String id, EBasicPermission permission) {
		if (!user.admin() && !(scope == EBasicPermissionScope.USERS && id.equals(user.username()))) {
			throw new ForbiddenException(permission.readableName + " of " + scope.readableName + " " + id);
		}
	}
}
