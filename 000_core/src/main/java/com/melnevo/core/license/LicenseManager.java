/*
 * STAND-IN: the real licence check of Melnevo cannot be rebuilt here. This class only looks for the licence file and
 * reports that no valid licence is present; it verifies no licence, makes no key and licenses nothing.
 */
package com.melnevo.core.license;

import com.melnevo.commons.MelnevoInstallationUtils;

import java.io.File;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.checkerframework.checker.nullness.qual.Nullable;

/** Reports the state of the instance's licence (stand-in: never a valid one). */
public final class LicenseManager {

	private static final Logger LOGGER = LogManager.getLogger();

	/** Name of the licence file in the configuration folder. */
	private static final String LICENSE_FILE_NAME = "melnevo.license";

	private static final LicenseManager INSTANCE = new LicenseManager();

	private final @Nullable String licenseLocation;

	private final List<String> errors;

	private LicenseManager() {
		licenseLocation = MelnevoInstallationUtils.locateConfigFile(LICENSE_FILE_NAME).map(File::getAbsolutePath)
				.orElse(null);
		errors = List.of("No valid licence: " + (licenseLocation == null ? "no " + LICENSE_FILE_NAME
				+ " in the config folder" : licenseLocation + " cannot be verified by this build"));
		LOGGER.warn(errors.get(0));
	}

	/** Returns the single instance. */
	public static LicenseManager getInstance() {
		return INSTANCE;
	}

	/** Returns the valid licence's description; null, as no licence can be verified. */
	public @Nullable String getLicense() {
		return null;
	}

	/** Returns the path of the licence file found, or null. */
	public @Nullable String getLicenseLocation() {
		return licenseLocation;
	}

	/** Returns why no valid licence is present. */
	public List<String> getErrors() {
		return errors;
	}

	/** Returns whether Cppcheck Premium is licensed: never, as nothing is licensed. */
	public boolean isCppcheckPremiumLicensed() {
		return false;
	}
}
