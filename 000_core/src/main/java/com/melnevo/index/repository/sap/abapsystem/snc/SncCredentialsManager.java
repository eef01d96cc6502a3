/* Stand-in: SAP's SNC library, which Melnevo's SNC credentials are created with, is a host that is not here. */
package com.melnevo.index.repository.sap.abapsystem.snc;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Creates the SNC (Secure Network Communications) credentials for connections to SAP systems. */
public class SncCredentialsManager {

	private static final Logger LOGGER = LogManager.getLogger();

	/** Logs that SNC is unavailable, as SAP's SNC library is not part of this installation. */
	public static void createSNCCredentials() {
		LOGGER.info("SNC credentials are not available: SAP's SNC library is not part of this installation");
	}
}
