package com.melnevo.core.tfs;

import javax.net.ssl.SSLContext;

/** Settings of the connections to Team Foundation Server. */
public class MelnevoTfsConnectionAdvisor {

	private static SSLContext sslContext;

	/** Makes the TFS connections built from now on use the SSL context. */
	public static synchronized void overwriteSslContext(SSLContext context) {
		sslContext = context;
	}
}
