package com.melnevo.ui;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/** Checks the trust store given with the JVM's javax.net.ssl properties before it is used. */
public class TrustStoreValidator {

	/** Loads the trust store named by javax.net.ssl.trustStore, if set, and fails if it cannot be loaded. */
	public static void validateTrustStoreConfiguration() throws TrustStoreValidationException {
		String trustStore = System.getProperty("javax.net.ssl.trustStore");
		if (trustStore == null) {
			return;
		}
		String password = System.getProperty("javax.net.ssl.trustStorePassword");
		try (InputStream stream = new FileInputStream(trustStore)) {
			KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType()))
					.load(stream, password == null ? null : password.toCharArray());
		} catch (IOException | GeneralSecurityException e) {
			throw new TrustStoreValidationException("Cannot load the trust store " + trustStore + ": " + e.getMessage(),
					e);
		}
	}
}
