/*
 * Holds instance-wide data that is serialized for the UI perspectives: version details, license
 * state, enabled feature toggles, instance name, custom CSS, a chat portal id and the available AI
 * engines. The version, version details and chat portal id come from field initializers, which run
 * before the constructor body. License info and feature toggles are computed inside the
 * constructor from static sources. The caller supplies the admin URL, custom CSS and AI engine
 * list.
 */
package com.melnevo.ui.base;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.core.ai.IAiEngineProvider;
import com.melnevo.core.config.MelnevoSystemProperties;
import com.melnevo.core.license.LicenseManager;
import com.melnevo.core.migration.EMelnevoVersion;
import com.melnevo.index.VersionUtil;
import com.melnevo.service.framework.IMelnevoServiceInfo;
import com.melnevo.service.license.LicenseInfoService;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.engine.core.configuration.EFeatureToggle;
import org.conqat.engine.persistence.store.StorageException;

/**
 * Contains information about the current Melnevo instance.
 */
public class PerspectiveContextMelnevoInfo {

	/** See {@link VersionUtil#readMelnevoVersionDetails()} */
	@JsonProperty("versionDetails")
	public final String versionDetails = VersionUtil.readMelnevoVersionDetails();

	/** See {@link EMelnevoVersion#CURRENT_VERSION} */
	@JsonProperty("version")
	public final EMelnevoVersion version = EMelnevoVersion.CURRENT_VERSION;

	/** See {@link AdminContactUrlOption#getAdministratorContactInformation}. */
	@JsonProperty("adminContactURL")
	public final String adminContactURL;

	/** See {@link LicenseManager#getLicense()}. */
	@JsonProperty("licenseInfo")
	public final LicenseInfoService.LicenseInfo licenseInfo;

	/** All feature toggles for which {@link EFeatureToggle#isEnabled()} holds. */
	@JsonProperty("enabledFeatureToggles")
	public final Set<EFeatureToggle> enabledFeatureToggles;

	/** See: {@link IServerConfiguration#getInstanceName()} */
	@JsonProperty("instanceName")
	public final @Nullable String instanceName;

	/** Links to custom css. */
	@JsonProperty("customCss")
	public final @Nullable String customCss;

	/** See: {@link MelnevoSystemProperties#HUBSPOT_CHAT_PORTAL_ID}. */
	@JsonProperty("hubspotChatPortalId")
	public final @Nullable Integer hubspotChatPortalId = MelnevoSystemProperties.HUBSPOT_CHAT_PORTAL_ID.getValue()
			.orElse(null);

	/** Available Ai Engines. */
	@JsonProperty("aiEngines")
	public final List<IAiEngineProvider.AiEngineDescription> aiEngines;

	/** Ctor. */
	public PerspectiveContextMelnevoInfo(String adminUrl, IMelnevoServiceInfo serviceInfo,
			@Nullable String customCss, List<IAiEngineProvider.AiEngineDescription> aiEngines) throws StorageException {
		// Neither the admin URL nor the AI engine list is copied or checked here.
		adminContactURL = adminUrl;
		this.customCss = customCss;
		// License and toggle state are captured once per instance, so later changes do not show in
		// an existing object.
		licenseInfo = createLicenseInfo();
		enabledFeatureToggles = getEnabledFeatureToggles();
		// The instance name may be null, which matches the nullable field.
		instanceName = serviceInfo.getServerConfiguration().getInstanceName();
		this.aiEngines = aiEngines;
	}

	/**
	 * Helper for the creation of a license info based on the current license readings.
	 */
	private static LicenseInfoService.LicenseInfo createLicenseInfo() {
		LicenseManager manager = LicenseManager.getInstance();

		// Combines the license, the location it was loaded from and any errors, all read from the
		// same LicenseManager singleton.
		return new LicenseInfoService.LicenseInfo(manager.getLicense(), manager.getLicenseLocation(),
				manager.getErrors());
	}

	private static Set<EFeatureToggle> getEnabledFeatureToggles() {
		// Checks each enum constant and keeps the ones currently enabled. toSet promises no order,
		// so the JSON array order is not fixed.
		return Stream.of(EFeatureToggle.values())
				.filter(EFeatureToggle::isEnabled)
				.collect(Collectors.toSet());
	}
}
