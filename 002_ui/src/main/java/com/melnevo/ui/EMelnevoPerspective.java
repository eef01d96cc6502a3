package com.melnevo.ui;

import com.melnevo.core.permissions.ServicePermissions;
import com.melnevo.core.permissions.roles.EGlobalPermission;

import java.net.URI;

import org.conqat.engine.persistence.store.StorageException;

/** The perspectives of the web UI. */
public enum EMelnevoPerspective {

	/** Dashboards. */
	DASHBOARD("dashboard", false),

	/** Projects and their configuration. */
	PROJECTS("project", false),

	/** Metrics of code and other artifacts. */
	METRICS("metrics", false),

	/** Findings. */
	FINDINGS("findings", false),

	/** Changes over time. */
	ACTIVITY("activity", false),

	/** Differences between two points in time. */
	DELTA("delta", false),

	/** Test gaps. */
	TEST_GAPS("test-gaps", false),

	/** Issues. */
	ISSUES("issues", false),

	/** Architectures. */
	ARCHITECTURES("architecture", false),

	/** The user's own settings. */
	USER("user", false),

	/** Administration. */
	ADMIN("admin", true),

	/** System status. */
	SYSTEM("system", true);

	/** The perspective shown when none is requested. */
	public static final EMelnevoPerspective DEFAULT = DASHBOARD;

	/** The path of the perspective in the web UI. */
	private final String path;

	/** Whether only users with access to the administrative services see the perspective. */
	private final boolean administrative;

	EMelnevoPerspective(String path, boolean administrative) {
		this.path = path;
		this.administrative = administrative;
	}

	/** Returns whether the user with the given permissions may see the perspective. */
	public boolean isUserVisible(ServicePermissions permissions) throws StorageException {
		return !administrative || permissions.hasGlobalPermission(EGlobalPermission.ACCESS_ADMINISTRATIVE_SERVICES);
	}

	/** Returns the relative URI of the given view of the perspective. */
	public URI createUri(String view) {
		return URI.create(path + "/" + view);
	}
}
