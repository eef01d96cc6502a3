package org.conqat.engine.core.configuration;

/**
 * Feature toggles. Each starts from the system property {@code com.melnevo.feature-toggle.<NAME>} and can be changed
 * at run time. {@link #CPPCHECK_PREMIUM_LICENSED} starts off whatever the property says: only the licence check
 * switches it on.
 */
public enum EFeatureToggle {

	/** Development mode. */
	ENABLE_DEV_MODE,

	/** Audit features. */
	AUDIT_FEATURES,

	/** AI support. */
	AI_SUPPORT,

	/** Cppcheck Premium is licensed. */
	CPPCHECK_PREMIUM_LICENSED,

	/** Daily removal of database entries of deleted projects. */
	CLEANUP_ORPHANED_DATABASE_ENTIRES,

	/** No warning about insufficient memory. */
	DISABLE_MEMORY_CHECK,

	/** Test mode. */
	ENABLE_TEST_MODE,

	/** No warning about an admin user with the default password. */
	NO_WARN_ON_UNSAFE_ADMIN_USER,

	/** The project wizard with sample projects. */
	ENABLE_PROJECT_WIZARD,

	/** Serve the built web UI even in UI dev server mode. */
	DISABLE_UI_DEV_SERVER_MODE;

	/** Whether the toggle is on. */
	private volatile boolean enabled = !name().equals("CPPCHECK_PREMIUM_LICENSED")
			&& Boolean.getBoolean("com.melnevo.feature-toggle." + name());

	/** Returns whether the toggle is on. */
	public boolean isEnabled() {
		return enabled;
	}

	/** Switches the toggle on or off. */
	public void setFeatureToggle(boolean enabled) {
		this.enabled = enabled;
	}

	/** Returns whether the web UI is served by a separate UI dev server (system property). */
	public static boolean isInUiDevServerMode() {
		return Boolean.getBoolean("com.melnevo.ui-dev-server-mode");
	}

	/** Returns whether the web UI runs against a UI test server (system property). */
	public static boolean isInUiTestServerMode() {
		return Boolean.getBoolean("com.melnevo.ui-test-server-mode");
	}
}
