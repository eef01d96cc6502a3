/*
 * Runs around every resource method. The request side authenticates by session cookie or Basic
 * credentials, rejects missing logins and missing project or global permissions, records the
 * user's activity, hands the service info to every matched ApiBase resource and may answer 304
 * from a computed ETag. The response side sets the cookie of a newly opened session and, for
 * Cache-annotated methods, the Cache-Control and ETag headers. The two sides communicate only
 * through request properties keyed by the session cookie name and the ETag header name.
 */
package com.melnevo.service.framework;

import com.melnevo.core.authenticate.AuthenticationManager;
import com.melnevo.core.authenticate.SessionIndex;
import com.melnevo.core.config.ServerConfiguration;
import com.melnevo.core.index.IndexLayer;
import com.melnevo.core.index.ProjectIndex;
import com.melnevo.core.option.server.ServerOptionIndex;
import com.melnevo.core.permissions.PermissionCache;
import com.melnevo.core.permissions.PermissionIndex;
import com.melnevo.core.permissions.ServicePermissions;
import com.melnevo.core.permissions.UserPermissionsProvider;
import com.melnevo.core.permissions.roles.EProjectPermission;
import com.melnevo.core.user.User;
import com.melnevo.core.user.UserGroupIndex;
import com.melnevo.core.user.UserIndex;
import com.melnevo.core.user.UserLastActivityIndex;
import com.melnevo.core.utils.XXHashUtils;
import com.melnevo.service.base.ApiBase;
import com.melnevo.service.framework.authentication.RequiresNoLogin;
import com.melnevo.service.framework.authorization.RequiresGlobalPermission;
import com.melnevo.service.framework.authorization.RequiresProjectPermission;
import com.melnevo.service.framework.cache.Cache;
import com.melnevo.service.framework.cache.etag.IETagContributor;
import com.melnevo.service.framework.util.ServiceAnnotationUtils;
import com.melnevo.service.framework.versioning.ILegacyUsageDataProvider.LegacyUsageData;
import com.melnevo.service.framework.versioning.PublicApi;

import jakarta.ws.rs.ForbiddenException;
import jakarta.ws.rs.InternalServerErrorException;
import jakarta.ws.rs.NotAuthorizedException;
import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.ContainerResponseContext;
import jakarta.ws.rs.container.ContainerResponseFilter;
import jakarta.ws.rs.container.ResourceInfo;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Cookie;
import jakarta.ws.rs.core.EntityTag;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.NewCookie;
import jakarta.ws.rs.core.Response.ResponseBuilder;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import org.conqat.engine.index.shared.InternalProjectId;
import org.conqat.engine.index.shared.ProjectInfo;
import org.conqat.engine.index.shared.PublicProjectId;
import org.conqat.engine.persistence.store.StorageException;

/**
 * Authenticates by session cookie or Basic login (which opens a session), enforces the login and project/global
 * permission annotations, records the user's activity, gives services their {@link IMelnevoServiceInfo}, applies
 * {@link Cache}.
 */
public class ServiceRequestFilter implements ContainerRequestFilter, ContainerResponseFilter {

	/** Name of the session cookie. */
	public static final String SESSION_COOKIE = "melnevo-session";

	private final IndexLayer indexLayer;

	private final ServerConfiguration configuration;

	/**
	 * Injected by Jersey; gives the matched resource method whose annotations drive the checks.
	 */
	@Context
	private ResourceInfo resourceInfo;

	private record ServiceInfo(User getUser, ServicePermissions getPermissions, IndexLayer getIndexLayer,
			URI getRequestBaseUri, ServerConfiguration getServerConfiguration,
			ServiceRequestFilter getAuthenticationRequestHandler) implements IMelnevoServiceInfo {
	}

	/** Constructor. */
	public ServiceRequestFilter(IndexLayer indexLayer, ServerConfiguration configuration) {
		this.indexLayer = indexLayer;
		this.configuration = configuration;
	}

	@Override
	public void filter(ContainerRequestContext request) {
		Method method = resourceInfo.getResourceMethod();
		try {
			User user = authenticate(request);
			// Without a user only methods marked RequiresNoLogin go on; the challenge string
			// becomes the WWW-Authenticate header of the 401, asking for Basic credentials.
			if (user == null && !method.isAnnotationPresent(RequiresNoLogin.class)) {
				throw new NotAuthorizedException("Basic realm=\"Melnevo\"");
			}
			InternalProjectId project = findProject(indexLayer,
					request.getUriInfo().getPathParameters().getFirst("project"));
			ServicePermissions permissions = null;
			if (user != null) {
				// Activity is recorded before the permission checks, so it is also recorded for
				// requests refused below.
				indexLayer.openGlobalIndex(UserLastActivityIndex.class).recordActivity(user.getUsername(),
						System.currentTimeMillis());
				PermissionIndex index = indexLayer.openGlobalIndex(PermissionIndex.class);
				// Permissions are computed for the resolved project, or for none when the request
				// names no known project.
				permissions = new ServicePermissions(new UserPermissionsProvider(
						indexLayer.openGlobalIndex(UserGroupIndex.class), index,
						indexLayer.getStorageSystemCacheProvider("__global__").getCacheAccess(PermissionCache.class))
						.getUserPermissions(user), project, indexLayer.openGlobalIndex(ProjectIndex.class), index);
				RequiresProjectPermission onProject = method.getAnnotation(RequiresProjectPermission.class);
				// A method needing project permissions on an unknown or missing project gives 404
				// before any permission is tested.
				if (onProject != null && project == null) {
					throw new NotFoundException("Unknown project");
				}
				// Every listed permission must be held; an empty list passes.
				for (EProjectPermission permission : onProject == null ? new EProjectPermission[0]
						: onProject.value()) {
					if (!permissions.hasProjectPermission(permission)) {
						throw new ForbiddenException();
					}
				}
				RequiresGlobalPermission global = method.getAnnotation(RequiresGlobalPermission.class);
				// allMatch likewise requires every listed global permission; an annotation with no
				// values passes.
				if (global != null && !Arrays.stream(global.value()).allMatch(permissions::hasGlobalPermission)) {
					throw new ForbiddenException();
				}
			}
			IMelnevoServiceInfo serviceInfo = new ServiceInfo(user, permissions, indexLayer,
					request.getUriInfo().getBaseUri(), configuration, this);
			// Every matched resource, not only the last one, gets the same service info, so
			// sub-resource locators see it too.
			for (Object resource : request.getUriInfo().getMatchedResources()) {
				if (resource instanceof ApiBase service) {
					service.setServiceInfo(serviceInfo);
				}
			}
			PublicApi publicApi = ServiceAnnotationUtils.getMethodOrClassAnnotation(PublicApi.class, method);
			// Calls to a PublicApi marked deprecated, on the method or its class, set the
			// process-wide legacy usage flag.
			if (publicApi != null && ServiceAnnotationUtils.isDeprecated(publicApi)) {
				LegacyUsageData.markLegacyServiceUsed();
			}
			Cache cache = method.getAnnotation(Cache.class);
			if (cache != null && cache.eTagContributors().length > 0) {
				// Each contributor is created through its public no-argument constructor and adds
				// one newline-terminated line; all lines are hashed with xxHash64 into a hex ETag.
				String parts = "";
				for (Class<? extends IETagContributor> contributor : cache.eTagContributors()) {
					parts += contributor.getConstructor().newInstance().contribute(request, serviceInfo) + "\n";
				}
				EntityTag tag = new EntityTag(Long.toHexString(XXHashUtils.xxhash64(parts.getBytes())));
				// Stored on the request so the response filter can set the same ETag header.
				request.setProperty(HttpHeaders.ETAG, tag);
				ResponseBuilder notModified = request.getRequest().evaluatePreconditions(tag);
				// A matching If-None-Match makes evaluatePreconditions return a 304 builder, and
				// aborting skips the resource method.
				if (notModified != null) {
					request.abortWith(notModified.build());
				}
			}
		} catch (StorageException | ReflectiveOperationException e) {
			// Storage and reflection failures become 500; the JAX-RS exceptions thrown above pass
			// through unchanged.
			throw new InternalServerErrorException(e);
		}
	}

	@Override
	public void filter(ContainerRequestContext request, ContainerResponseContext response) {
		Object session = request.getProperty(SESSION_COOKIE);
		// Set only when authenticate opened a new session; the cookie is HttpOnly, has path /, and
		// is Secure when the request came over TLS.
		if (session != null) {
			response.getHeaders().add(HttpHeaders.SET_COOKIE, new NewCookie.Builder(SESSION_COOKIE)
					.value(session.toString()).path("/").httpOnly(true)
					.secure(request.getSecurityContext().isSecure()).build());
		}
		Method method = resourceInfo.getResourceMethod();
		// Guarded against null because no resource method may have matched.
		Cache cache = method == null ? null : method.getAnnotation(Cache.class);
		// Error responses get no caching headers; a 304 from the request filter still gets the
		// ETag stored on the request.
		if (cache != null && (response.getStatus() == 200 || response.getStatus() == 304)) {
			response.getHeaders().putSingle(HttpHeaders.CACHE_CONTROL, "max-age=" + cache.maxAge());
			if (request.getProperty(HttpHeaders.ETAG) != null) {
				response.getHeaders().putSingle(HttpHeaders.ETAG, request.getProperty(HttpHeaders.ETAG));
			}
		}
	}

	/** Returns whether the request carries the cookie of a valid session. */
	public boolean hasValidSessionCookie(ContainerRequestContext request, SessionIndex sessionIndex)
			throws StorageException {
		Cookie cookie = request.getCookies().get(SESSION_COOKIE);
		return cookie != null && sessionIndex.getUsername(cookie.getValue()) != null;
	}

	/** Returns the internal id of the project with the internal or public id, or null if there is none. */
	public static InternalProjectId findProject(IndexLayer indexLayer, String id) throws StorageException {
		ProjectIndex index = indexLayer.openGlobalIndex(ProjectIndex.class);
		ProjectInfo info = null;
		// Ids not matching the public id pattern yield null without a lookup. A public id is tried
		// first; only if none exists and the text has the UUID form of 8-4-4-4-12 hex digits is it
		// read as an internal id.
		if (id != null && PublicProjectId.PROJECT_ID_REGEX.matcher(id).matches()) {
			info = index.getProject(new PublicProjectId(id));
			if (info == null && id.matches("\\p{XDigit}{8}(-\\p{XDigit}{4}){3}-\\p{XDigit}{12}")) {
				info = index.getProject(new InternalProjectId(UUID.fromString(id)));
			}
		}
		return info == null ? null : info.getInternalId();
	}

	/** Returns the user of the session cookie, else of valid Basic credentials (opening a session), else null. */
	private User authenticate(ContainerRequestContext request) throws StorageException {
		UserIndex userIndex = indexLayer.openGlobalIndex(UserIndex.class);
		SessionIndex sessionIndex = indexLayer.openGlobalIndex(SessionIndex.class);
		Cookie cookie = request.getCookies().get(SESSION_COOKIE);
		// A valid session cookie wins; Basic credentials are looked at only when the cookie is
		// missing or maps to no user.
		String username = cookie == null ? null : sessionIndex.getUsername(cookie.getValue());
		if (username != null) {
			return userIndex.getUser(username);
		}
		String header = request.getHeaderString(HttpHeaders.AUTHORIZATION);
		// Splitting at the first colon lets the password contain colons; a decoded value without a
		// colon gives one part and thus no user.
		String[] credentials = header == null || !header.startsWith("Basic ") ? new String[0]
				: new String(Base64.getMimeDecoder().decode(header.substring(6))).split(":", 2);
		User user = credentials.length < 2 ? null : AuthenticationManager.getInstance().authenticate(credentials[0],
				credentials[1].toCharArray(), userIndex, indexLayer.openGlobalIndex(ServerOptionIndex.class), true);
		if (user != null) {
			// A successful Basic login opens a new session whose id the response filter returns as
			// a cookie, so later requests need no credentials.
			request.setProperty(SESSION_COOKIE, sessionIndex.createSession(user.getUsername()));
		}
		return user;
	}
}
