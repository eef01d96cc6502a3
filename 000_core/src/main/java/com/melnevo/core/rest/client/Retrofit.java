package com.melnevo.core.rest.client;

import javax.net.ssl.SSLContext;

/** Settings of the REST clients the server builds for external services. */
public class Retrofit {

	private static SSLContext sslContext;

	/** Makes the REST clients built from now on use the SSL context. */
	public static synchronized void overwriteSslContext(SSLContext context) {
		sslContext = context;
	}
}
