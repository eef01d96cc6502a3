/*
 * Serves unauthenticated GET endpoints that report system-wide warning conditions as booleans, a
 * count or a small record. Each endpoint reads feature toggles, the server configuration or global
 * indexes on every request, and the class declares no fields. Several endpoints check the caller's
 * own permissions first, so non-admin callers get false. The default-admin check logs in with
 * built-in credentials and then rebuilds that user's permissions from the global permission, group
 * and project indexes.
 */
package com.melnevo.ui.base;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.core.authenticate.AuthenticationManager;
import com.melnevo.core.index.ProjectIndex;
import com.melnevo.core.option.server.ServerOptionIndex;
import com.melnevo.core.options.ShadowModeOption;
import com.melnevo.core.permissions.PermissionCache;
import com.melnevo.core.permissions.PermissionIndex;
import com.melnevo.core.permissions.ServicePermissions;
import com.melnevo.core.permissions.UserPermissionsProvider;
import com.melnevo.core.permissions.roles.EGlobalPermission;
import com.melnevo.core.spi.MelnevoServiceLoader;
import com.melnevo.core.user.EUserActivityPeriods;
import com.melnevo.core.user.User;
import com.melnevo.core.user.UserGroupIndex;
import com.melnevo.core.user.UserIndex;
import com.melnevo.core.user.UserLastActivityIndex;
import com.melnevo.core.user.UserUtils;
import com.melnevo.core.utils.RamUtils;
import com.melnevo.index.backup.DefaultBackupSettingsAcknowledgedOption;
import com.melnevo.index.usage_data.UsageDataCollector;
import com.melnevo.service.base.ApiBase;
import com.melnevo.service.framework.authorization.RequiresNoPermission;
import com.melnevo.service.framework.versioning.ILegacyUsageDataProvider;
import com.melnevo.service.framework.versioning.PublicApi;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;

import java.time.Period;
import java.util.List;

import org.conqat.engine.core.configuration.EFeatureToggle;
import org.conqat.engine.persistence.cache.SynchronizedCacheAccess;
import org.conqat.engine.persistence.config.DatabaseConfiguration;
import org.conqat.engine.persistence.store.StorageException;

@Path("api/global-warnings")
@PublicApi(since = "9.0")
public class MelnevoGlobalWarningsService extends ApiBase {

	/** Contains whether there is sufficient RAM to operate for the given number of workers. */
	public record SufficientRamResponse(
			@JsonProperty("hasSufficientRam") boolean hasSufficientRam,
			@JsonProperty("availableMemory") String availableMemory,
			@JsonProperty("numberOfWorkers") int numberOfWorkers
	) {

	}

	@GET
	@Path("sufficientRam")
	@RequiresNoPermission
	@Operation(summary = "Sufficient Ram", description = "Checks whether Melnevo has enough RAM to operate, given the amount of workers.", tags = {
			"System"})
	public SufficientRamResponse hasSufficientRam() {
		// The size comes from the Xmx argument as megabytes, and the response reports it as text,
		// for example 4096 becomes "4096 MB".
		long ramSize = RamUtils.getRamSizeMB(RamUtils.getXmxArgument());
		int numberOfWorkers = serviceInfo.getServerConfiguration().getNumWorkers();
		// When the memory-check toggle is on, the short-circuit skips the RAM comparison and the
		// result is true for any worker count.
		boolean hasSufficientRam = EFeatureToggle.DISABLE_MEMORY_CHECK.isEnabled()
				|| RamUtils.hasSufficientRam(numberOfWorkers, ramSize);
		return new SufficientRamResponse(hasSufficientRam, ramSize + " MB", numberOfWorkers);
	}

	@GET
	@Path("inMemory")
	@RequiresNoPermission
	@Operation(summary = "In Memory Database", description = "Checks whether Melnevo operates on an in memory database when it shouldn't.", tags = {
			"System"})
	public boolean showInMemoryWarning() {
		boolean testModeEnabled = EFeatureToggle.ENABLE_TEST_MODE.isEnabled();
		boolean devModeEnabled = EFeatureToggle.ENABLE_DEV_MODE.isEnabled();
		// Test or dev mode suppresses the warning whatever database type is configured.
		if (testModeEnabled || devModeEnabled) {
			return false;
		}

		DatabaseConfiguration.EDatabaseType databaseType = serviceInfo.getServerConfiguration()
				.getDatabaseConfiguration().getDatabaseType();
		// Only the MEMORY type yields true; every other configured type gives false.
		return databaseType == DatabaseConfiguration.EDatabaseType.MEMORY;
	}

	@GET
	@Path("defaultAdmin")
	@RequiresNoPermission
	@Operation(summary = "Default Admin Enabled", description = "Checks whether Melnevo has the default admin user enabled when it shouldn't.", tags = {
			"System"})
	public boolean showDefaultAdminWarning() throws StorageException {
		// Either toggle suppresses the warning before any permission lookup or login attempt.
		boolean isWarningSuppressed = EFeatureToggle.NO_WARN_ON_UNSAFE_ADMIN_USER.isEnabled()
				|| EFeatureToggle.ENABLE_DEV_MODE.isEnabled();
		if (isWarningSuppressed) {
			return false;
		}

		var userPermissions = getPermissions();
		var permissionSummary = userPermissions.createPermissionSummary();
		boolean isAdmin = permissionSummary.isAdmin();

		// Only admins get the real answer, so the default-credential login is never attempted for
		// other callers.
		if (isAdmin) {
			return existsDefaultAdminUser();
		}

		return false;
	}

	/**
	 * Returns true only if logging in as "admin" with the password "admin" returns a user and that
	 * user is an admin.
	 */
	private boolean existsDefaultAdminUser() throws StorageException {
		UserIndex userIndex = openGlobalIndex(UserIndex.class);
		ServerOptionIndex optionIndex = openGlobalIndex(ServerOptionIndex.class);
		// Tries to log in with the default credentials of the admin user
		User adminUser = UserUtils.wipeAfterUse("admin".toCharArray(),
				password -> AuthenticationManager.getInstance().authenticate("admin", password, userIndex, optionIndex, false)
		);

		// A null result means the login yielded no user, so no default admin is reported.
		if (adminUser != null) {
			return hasAdminRights(adminUser);
		}
		return false;
	}

	/**
	 * Permissions are rebuilt for the given user, not taken from getPermissions(), because that
	 * reflects the request's caller rather than the logged-in default user.
	 */
	private boolean hasAdminRights(User user) throws StorageException {
		// The permission cache comes from the "__global__" cache provider, so the user's
		// permissions are resolved through the shared global cache.
		SynchronizedCacheAccess<PermissionCache> cacheAccess = getIndexLayer().getStorageCacheProvider()
				.getCacheProvider("__global__").getCacheAccess(PermissionCache.class);
		PermissionIndex permissionIndex = openGlobalIndex(PermissionIndex.class);
		UserGroupIndex groupIndex = openGlobalIndex(UserGroupIndex.class);
		ProjectIndex projectIndex = openGlobalIndex(ProjectIndex.class);
		UserPermissionsProvider userPermissionsProvider = new UserPermissionsProvider(groupIndex, permissionIndex,
				cacheAccess);
		ServicePermissions servicePermissions = new ServicePermissions(userPermissionsProvider.getUserPermissions(user),
				null, projectIndex, permissionIndex);
		return servicePermissions.createPermissionSummary().isAdmin();
	}

	@GET
	@Path("shadowMode")
	@RequiresNoPermission
	@Operation(summary = "Shadow Mode", description = "Checks whether Melnevo has the shadow mode enabled.", tags = {"System"})
	public boolean showShadowModeWarning() throws StorageException {
		// Unlike the default-admin check, this gate uses the administrative-services global
		// permission rather than the summary's admin flag.
		boolean isAdminUser = getPermissions().hasGlobalPermission(EGlobalPermission.ACCESS_ADMINISTRATIVE_SERVICES);
		return isAdminUser && ShadowModeOption.isShadowModeEnabled(getGlobalStorageSystem());
	}

	@GET
	@Path("defaultBackupSettings")
	@RequiresNoPermission
	@Operation(summary = "Default Backup Settings", description = "Checks whether Melnevo has default backup settings enabled, which were not yet acknowledged by an admin user.\n", tags = {"System"})
	public boolean showDefaultBackupSettingsWarning() throws StorageException {
		// Only dev mode suppresses this warning; the unsafe-admin toggle has no effect here.
		boolean isWarningSuppressed = EFeatureToggle.ENABLE_DEV_MODE.isEnabled();
		if (isWarningSuppressed) {
			return false;
		}

		boolean isAdminUser = getPermissions().hasGlobalPermission(EGlobalPermission.ACCESS_ADMINISTRATIVE_SERVICES);
		// The result is true only for administrative callers while the backup settings remain
		// unacknowledged; once acknowledged it stays false for everyone.
		return isAdminUser && !DefaultBackupSettingsAcknowledgedOption
				.areBackupSettingsAcknowledged(getGlobalStorageSystem());
	}

	@GET
	@Path("activeUsers")
	@RequiresNoPermission
	@Operation(summary = "Number of Active User", description = "Calculates the number of active users in the past 90 days. This is either the number of active Melnevo users or the number of committers, depending on which value is larger.\n", tags = {
			"System"})
	public int getNumberOfActiveUsers() throws StorageException {
		UserLastActivityIndex lastActivityIndex = openGlobalIndex(UserLastActivityIndex.class);
		List<Long> lastActivityTimestamps = lastActivityIndex.getLastActivityTimestamps();
		// The 90-day window counts last-activity timestamps inside it; the committer count uses
		// the matching 90-day activity period so both figures cover the same span.
		int numberOfActiveUsers = UsageDataCollector.calculateActiveUsers(Period.ofDays(90), lastActivityTimestamps);
		int numberOfCommitters = lastActivityIndex.getNumberOfCommitters(EUserActivityPeriods.LAST_90DAYS);
		// The larger figure wins, for example 120 active users and 150 committers return 150.
		return Math.max(numberOfActiveUsers, numberOfCommitters);
	}

	@GET
	@Path("legacy-api-usage")
	@RequiresNoPermission
	@Operation(summary = "Whether the legacy API was used since the last instance restart.", description = "The legacy API will be disabled in Melnevo v10.0 and completely removed in a future version. This endpoint provides information whether the legacy API was used since the last instance restart.")
	public boolean wasLegacyApiUsed() {
		var userPermissions = getPermissions();
		var permissionSummary = userPermissions.createPermissionSummary();
		// Non-admins get false before the provider is loaded, so they learn nothing about legacy
		// usage.
		if (!permissionSummary.isAdmin()) {
			return false;
		}

		// The provider is looked up through the service loader on every call rather than held in a
		// field.
		ILegacyUsageDataProvider provider = MelnevoServiceLoader.loadExactlyOne(ILegacyUsageDataProvider.class);
		return provider.wasLegacyServiceUsed();
	}
}
