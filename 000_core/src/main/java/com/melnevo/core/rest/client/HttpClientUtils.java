package com.melnevo.core.rest.client;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

/** Settings of the HTTP clients the server builds for outgoing connections. */
public class HttpClientUtils {

	private static SSLContext sslContext;

	private static HostnameVerifier hostnameVerifier;

	/** Makes the HTTP clients built from now on use the SSL context and host name verifier. */
	public static synchronized void overwriteSslContextAndHostnameVerifier(SSLContext context,
			HostnameVerifier verifier) {
		sslContext = context;
		hostnameVerifier = verifier;
	}
}
