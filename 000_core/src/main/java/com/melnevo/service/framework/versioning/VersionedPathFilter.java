package com.melnevo.service.framework.versioning;

import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.PreMatching;
import jakarta.ws.rs.core.UriInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Serves the public API under the versioned paths of its documentation: api/v9.2/x is answered by api/x. */
@PreMatching
public class VersionedPathFilter implements ContainerRequestFilter {

	/** A path of the versioned API. */
	private static final Pattern VERSIONED_PATH = Pattern.compile("api/v\\d+\\.\\d+/(.*)");

	/**
	 * Runs before resource matching, so the rewritten URI decides which resource answers the
	 * request.
	 */
	@Override
	public void filter(ContainerRequestContext request) {
		UriInfo uri = request.getUriInfo();
		// The path is relative to the base URI and still encoded; api/v9.2/projects matches with
		// group 1 "projects".
		Matcher matcher = VERSIONED_PATH.matcher(uri.getPath(false));
		if (matcher.matches()) {
			// Only the path is replaced, so the query survives: base path / gives /api/projects.
			request.setRequestUri(uri.getBaseUri(),
					uri.getRequestUriBuilder().replacePath(uri.getBaseUri().getPath() + "api/" + matcher.group(1)).build());
		}
	}
}
