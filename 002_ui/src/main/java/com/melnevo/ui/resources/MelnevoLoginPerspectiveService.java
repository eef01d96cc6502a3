package com.melnevo.ui.resources;

import com.melnevo.core.authenticate.SessionIndex;
import com.melnevo.service.base.ApiBase;
import com.melnevo.service.framework.authentication.RequiresNoLogin;
import com.melnevo.ui.EMelnevoPerspective;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Parameter;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.RedirectionException;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import org.conqat.engine.persistence.store.StorageException;

/**
 * <ac:plantuml source="plantuml/Architecture.puml" id="ProvidesStatics@MelnevoLoginPerspectiveService" />
 *
 * GET service for displaying the login page and redirecting the user if he is already logged in.
 */
@Hidden
@Path("login")
public class MelnevoLoginPerspectiveService extends ApiBase {

	/**
	 * The context of the current request, injected by the framework. Used to check the session cookie.
	 */
	@Context
	private ContainerRequestContext requestContext;

	@GET
	@RequiresNoLogin
	@Produces(MediaType.TEXT_HTML)
	public String getPerspectiveHtml(
			@QueryParam("target") @Parameter(description = "Specifies the page to which the user should be redirected "
					+ "to after successful login") String target) throws StorageException {
		// A user who already has a valid session never sees the login page. The redirect is thrown
		// as an exception, so JAX-RS answers with 307 and the index HTML is not built.
		if (hasValidSessionCookie()) {
			throwRedirectToException(target);
		}
		return MelnevoPerspectiveService.getIndexHtml(serviceInfo);
	}

	  private void throwRedirectToException(String target) {
    String destination = EMelnevoPerspective.DEFAULT.createUri("show").toString();
    // Only plain relative references are kept: no leading "/", no "//", no backslash and no
    // scheme. For example, "project/x" is kept, while "/x", "a//b" and "http:x" fall back to the
    // default perspective, as does null.
    if (target != null && !target.startsWith("/") && !target.contains("//") && !target.contains("\\")
        && !hasScheme(target)) {
      destination = target;
    }
    throw new RedirectionException(Response.Status.TEMPORARY_REDIRECT, createRedirectUri(destination));
  }

  /** Returns whether the given reference starts with a URI scheme (a colon before any '/', '?' or '#'). */
  private static boolean hasScheme(String target) {
    for (int i = 0; i < target.length(); i++) {
      char c = target.charAt(i);
      if (c == ':') {
        return true;
      }
      if (c == '/' || c == '?' || c == '#') {
        return false;
      }
    }
    return false;
  }

  private boolean hasValidSessionCookie() throws StorageException {
    SessionIndex sessionIndex =
        serviceInfo.getGlobalStorageSystem().openGlobalIndex(SessionIndex.class);
    return serviceInfo
        .getAuthenticationRequestHandler()
        .hasValidSessionCookie(requestContext, sessionIndex);
  }
}
