package com.melnevo.core.license;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** Tests the stand-in {@link LicenseManager}. */
class LicenseManagerTest {

	@Test
	void reportsNoValidLicense() {
		LicenseManager manager = LicenseManager.getInstance();
		assertNull(manager.getLicense());
		assertFalse(manager.getErrors().isEmpty());
		assertFalse(manager.isCppcheckPremiumLicensed());
	}
}
