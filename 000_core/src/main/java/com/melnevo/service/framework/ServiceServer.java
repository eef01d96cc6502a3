/*
 * Starts and stops the REST endpoints: for each configured scheme, HTTP and then HTTPS, it builds
 * a separate Jersey application from every class annotated with Path and binds it to the JDK HTTP
 * server at the bind address and port. Each started server is kept in a list, so stop can shut all
 * of them down, including after a partial start.
 */
package com.melnevo.service.framework;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melnevo.commons.annotation.ClassIndexUtils;
import com.melnevo.core.config.ServerConfiguration;
import com.melnevo.core.index.IndexLayer;
import com.melnevo.service.framework.versioning.VersionedPathFilter;
import com.sun.net.httpserver.HttpServer;

import jakarta.ws.rs.Path;
import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.ext.ContextResolver;

import java.io.IOException;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.conqat.engine.commons.util.JsonUtils;
import org.conqat.engine.persistence.distribution.ILockProvider;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;

/** The REST server: every {@code @Path} class on Jersey and the JDK HTTP server, for HTTP and/or HTTPS. */
public class ServiceServer {

	private final ServerConfiguration configuration;

	/**
	 * Servers started so far; filled by startServer and emptied by stop.
	 */
	private final List<HttpServer> servers = new ArrayList<>();

	ServiceServer(ServerConfiguration configuration) {
		this.configuration = configuration;
	}

	/** Starts serving on the configured ports; throws {@link ServerStartFailedException} if that fails. */
	public void startServer(IndexLayer indexLayer, ILockProvider lockProvider) {
		try {
			if (configuration.isHttpConfigured()) {
				servers.add(JdkHttpServerFactory.createHttpServer(createUri("http", configuration.getHttpPort()),
						createApplication(indexLayer)));
			}
			if (configuration.isHttpsConfigured()) {
				// The same password opens the keystore file and the key inside it.
				char[] password = configuration.getHttpsKeystorePassword().toCharArray();
				KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keys.init(KeyStore.getInstance(configuration.getHttpsKeystorePath(), password), password);
				SSLContext ssl = SSLContext.getInstance("TLS");
				// Null trust managers and random source make the SSL context fall back to the
				// platform defaults.
				ssl.init(keys.getKeyManagers(), null, null);
				servers.add(JdkHttpServerFactory.createHttpServer(createUri("https", configuration.getHttpsPort()),
						createApplication(indexLayer), ssl));
			}
		} catch (ProcessingException | IOException | GeneralSecurityException e) {
			// If HTTP started but HTTPS failed, the HTTP server is stopped here, so a failed start
			// leaves no port bound.
			stop();
			throw new ServerStartFailedException("Cannot start the service server: " + e.getMessage(), e);
		}
	}

	/** Stops serving. */
	public void stop() {
		servers.forEach(server -> server.stop(0));
		servers.clear();
	}

	private URI createUri(String scheme, int port) {
		return URI.create(scheme + "://" + configuration.getBindAddress() + ":" + port + "/");
	}

	private ResourceConfig createApplication(IndexLayer indexLayer) {
		// Each call builds a fresh ResourceConfig with its own ServiceRequestFilter, which
		// authenticates and authorizes every request of that server.
		return new ResourceConfig(new HashSet<>(ClassIndexUtils.getAnnotated(Path.class)))
				.register(JacksonFeature.class).register(new ContextResolver<ObjectMapper>() {

					@Override
					public ObjectMapper getContext(Class<?> type) {
						// Every type is serialized with the shared mapper from JsonUtils instead
						// of a default Jackson mapper.
						return JsonUtils.getObjectMapper();
					}
				}).register(MultiPartFeature.class).register(VersionedPathFilter.class)
				.register(new ServiceRequestFilter(indexLayer, configuration));
	}
}
