/*
 * Starts a real service server on a free loopback port, backed by an in-memory index layer holding
 * the default user, a user bob and a project p. It sends HTTP requests to the nested TestService
 * and checks cache headers, ETag revalidation, Basic login, session cookies, 404 for unknown
 * paths, project permission checks and the tracking of a deprecated API. The get helper builds
 * URIs from the port found during setup, so setup must come before any request.
 */
package com.melnevo.service.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnevo.core.authenticate.AuthenticationManager;
import com.melnevo.core.config.ServerConfiguration;
import com.melnevo.core.index.IndexLayer;
import com.melnevo.core.index.ProjectIndex;
import com.melnevo.core.permissions.roles.EProjectPermission;
import com.melnevo.core.user.User;
import com.melnevo.core.user.UserIndex;
import com.melnevo.core.user.UserUtils;
import com.melnevo.service.base.ApiBase;
import com.melnevo.service.framework.authentication.RequiresNoLogin;
import com.melnevo.service.framework.authorization.RequiresNoPermission;
import com.melnevo.service.framework.authorization.RequiresProjectPermission;
import com.melnevo.service.framework.cache.Cache;
import com.melnevo.service.framework.cache.etag.RequestContributor;
import com.melnevo.service.framework.versioning.ILegacyUsageDataProvider.LegacyUsageData;
import com.melnevo.service.framework.versioning.PublicApi;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Set;
import java.util.UUID;

import org.conqat.engine.index.shared.InternalProjectId;
import org.conqat.engine.index.shared.ProjectInfo;
import org.conqat.engine.index.shared.PublicProjectId;
import org.conqat.engine.persistence.cache.StorageCacheRegistry;
import org.conqat.engine.persistence.config.DatabaseConfiguration;
import org.conqat.engine.persistence.distribution.LocalMessageBroker;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tests the server's rules (Basic admin:admin, bob:pw). */
class ServiceServerTest {

	@TempDir
	File directory;

	/**
	 * Set in appliesRules before the server starts; get reads it to build each request URI.
	 */
	private int port;

	/** Service. */
	@Path("test")
	public static class TestService extends ApiBase {

		/**
		 * Open without login and cached, so its response carries the Cache-Control and ETag
		 * headers that the test reads and replays.
		 */
		@GET
		@RequiresNoLogin
		@Cache(maxAge = 5, eTagContributors = RequestContributor.class)
		public String open() {
			return "open";
		}

		/**
		 * Any logged-in user may call this. Returning the username shows which user the request
		 * was authenticated as.
		 */
		@GET
		@Path("user")
		@RequiresNoPermission
		public String user() {
			return getUser().getUsername();
		}

		/**
		 * Declared deprecated, so a call to it should be recorded in LegacyUsageData.
		 */
		@GET
		@Path("old")
		@RequiresNoLogin
		@PublicApi(since = "8.0", deprecatedSince = "9.0")
		public String old() {
			return "old";
		}

		/**
		 * Needs VIEW permission on the project named in the path. Returning true shows a storage
		 * system was resolved for that project.
		 */
		@GET
		@Path("{project}")
		@RequiresProjectPermission(EProjectPermission.VIEW)
		public boolean project() throws Exception {
			return getProjectStorageSystem() != null;
		}
	}

	@Test
	void appliesRules() throws Exception {
		var broker = new LocalMessageBroker();
		var layer = new IndexLayer(new DatabaseConfiguration(DatabaseConfiguration.EDatabaseType.MEMORY, null,
				null).createStorageSystemProvider(1), StorageCacheRegistry.createCacheProvider(broker), broker, null);
		// Creates the default user that the first Basic login authenticates as; /user later
		// answers with admin for it.
		UserUtils.createDefaultUser(layer);
		// bob is stored with a hashed password and an empty set as the last argument. The test
		// expects him to log in but be refused VIEW on p.
		layer.openGlobalIndex(UserIndex.class).setUser(new User("bob", "", AuthenticationManager.BUILT_IN_AUTHENTICATOR,
				AuthenticationManager.hashPassword("pw".toCharArray()), Set.of()), broker);
		// Project p is registered under the public id p, which the {project} path segment must
		// match.
		layer.openGlobalIndex(ProjectIndex.class).putProject(new ProjectInfo(new InternalProjectId(UUID.randomUUID()),
				null, "p", Set.of(new PublicProjectId("p")), null, null, 0, null));
		try (var socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		// The server takes its port and bind address from a properties file, so the free port is
		// written into a temporary file.
		var properties = Files.writeString(directory.toPath().resolve("p"),
				"server.port=" + port + "\nserver.bind-address=127.0.0.1").toFile();
		var server = IServiceServerFactory.getInstance()
				.createServer(ServerConfiguration.loadFromPropertiesFile(properties));
		server.startServer(layer, null);
		try {
			var open = get("");
			assertEquals("max-age=5", open.headers().firstValue("Cache-Control").orElseThrow());
			// Sending back the ETag from the first response in If-None-Match must give 304 Not
			// Modified.
			assertEquals(304, get("", "If-None-Match", open.headers().firstValue("ETag").orElseThrow()).statusCode());
			assertEquals(401, get("user").statusCode());
			var login = get("user", "Authorization", "Basic YWRtaW46YWRtaW4=");
			// Keeps only the name=value part before the first semicolon of Set-Cookie. Later
			// requests can then authenticate with the session cookie alone.
			String cookie = login.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0];
			assertEquals("admin", get("user", "Cookie", cookie).body());
			assertEquals(404, get("unknown", "Cookie", cookie).statusCode());
			assertEquals("true", get("p", "Cookie", cookie).body());
			// bob's credentials are accepted but he lacks VIEW on p, so the answer is 403 rather
			// than 401.
			assertEquals(403, get("p", "Authorization", "Basic Ym9iOnB3").statusCode());
			// A fresh LegacyUsageData is created before and after calling old, so the recorded
			// usage must live outside the instance.
			assertFalse(new LegacyUsageData().wasLegacyServiceUsed());
			get("old");
			assertTrue(new LegacyUsageData().wasLegacyServiceUsed());
		} finally {
			server.stop();
		}
	}

	/**
	 * The varargs are header name and value pairs, passed to the request builder in order.
	 */
	private HttpResponse<String> get(String path, String... headers) throws Exception {
		var request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/test/" + path));
		if (headers.length > 0) {
			request.headers(headers);
		}
		// The client has no cookie handler, so the session cookie is sent only where a call passes
		// it explicitly.
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}
}
