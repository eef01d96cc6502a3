/*
 * Builds what the login page needs without requiring login: the administrator contact, the custom
 * CSS URL and a list of external login links. getLoginContext gathers all three. getExternalLogins
 * opens the server option index once and collects SAML entries, then OpenID Connect entries, then
 * GitHub entries, so the list keeps that grouping. Storage failures while reading providers are
 * logged, and the entries gathered before the failure are returned. A failure reading the admin
 * contact propagates to the caller instead. Only SAML and OpenID Connect links receive the
 * redirection target; GitHub links are built with null.
 */
package com.melnevo.ui.base;

import com.melnevo.core.authenticate.ESsoAuthenticatorType;
import com.melnevo.core.authenticate.ISsoAuthenticatorOption;
import com.melnevo.core.authenticate.github.GitHubAppUtils;
import com.melnevo.core.authenticate.github.GitHubApplicationDescription;
import com.melnevo.core.option.IOption;
import com.melnevo.core.option.server.ServerOptionIndex;
import com.melnevo.core.option.server.ServerOptionRegistry;
import com.melnevo.core.options.AdminContactUrlOption;
import com.melnevo.service.base.ApiBase;
import com.melnevo.service.framework.authentication.RequiresNoLogin;
import com.melnevo.ui.resources.CustomCssService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.assertion.CCSMAssert;
import org.conqat.lib.commons.string.StringUtils;

@Path("api/context/login")
public class LoginContextService extends ApiBase {

	private static final Logger LOGGER = LogManager.getLogger();

	/** @return the context information needed for the login page. */
	@GET
	@Operation(summary = "Provides context for the login screen")
	@RequiresNoLogin
	public LoginContext getLoginContext(
			@QueryParam("redirection-target") @Parameter(description = "A URL encoded redirection target that is used to build the redirection link for SSO providers.")
			@Nullable String redirectionTarget
	) throws StorageException, IOException {
		return new LoginContext(getAdminContact(), getExternalLogins(redirectionTarget), CustomCssService.getCustomCssUrl());
	}

	/** @see AdminContactUrlOption */
	private String getAdminContact() throws StorageException {
		// A null contact becomes an empty string, so LoginContext's non-nullable adminContact
		// field receives a string.
		return StringUtils.emptyIfNull(
				AdminContactUrlOption.getAdministratorContactInformation(serviceInfo.getGlobalStorageSystem()));
	}

	private List<LoginContext.ExternalLogin> getExternalLogins(@Nullable String redirectionTarget) {
		List<LoginContext.ExternalLogin> externalLogins = new ArrayList<>();
		// Every redirection link below is built from this request base URI.
		URI baseUri = serviceInfo.getRequestBaseUri();
		try {
			ServerOptionIndex optionIndex = serviceInfo.getGlobalStorageSystem()
					.openGlobalIndex(ServerOptionIndex.class);
			externalLogins.addAll(getSsoLogins(optionIndex, ESsoAuthenticatorType.SAML, baseUri, redirectionTarget));
			externalLogins.addAll(getSsoLogins(optionIndex, ESsoAuthenticatorType.OPENID_CONNECT, baseUri, redirectionTarget));
			externalLogins.addAll(getGitHubLogins(optionIndex, baseUri));
		} catch (StorageException e) {
			LOGGER.warn("Storage issues while displaying login page: " + e.getMessage(), e);
		}
		return externalLogins;
	}

	private static List<LoginContext.ExternalLogin> getGitHubLogins(ServerOptionIndex optionIndex, URI baseUri) throws StorageException {
		List<GitHubApplicationDescription> availableApplicationDescriptions = GitHubAppUtils.loadAllConfiguredApplications(optionIndex);
		List<LoginContext.ExternalLogin> logins = new ArrayList<>();
		for (GitHubApplicationDescription applicationDescription : availableApplicationDescriptions) {
			// Applications whose useForSso flag is unset produce no login entry.
			if (!applicationDescription.useForSso) {
				continue;
			}
			// An empty Optional drops the application without notice, and a null target is passed
			// instead of the caller's redirection target.
			applicationDescription.buildRedirectionLink(baseUri, null).ifPresent(url -> logins.add(
					new LoginContext.ExternalLogin(applicationDescription.getDisplayName(), url,
							applicationDescription.getAuthenticatorType())));
		}
		return logins;
	}

	private static List<LoginContext.ExternalLogin> getSsoLogins(ServerOptionIndex optionIndex,
				 ESsoAuthenticatorType authenticatorOptionType, URI baseUri, @Nullable String redirectionTarget) throws StorageException {
		// Fetches every configured instance of this multi-valued option type; only the map values
		// are used, so map iteration order sets the entry order.
		Map<String, IOption> options = ServerOptionRegistry.getServerMultiOptionAll(
				authenticatorOptionType.getOptionId(), optionIndex);
		List<LoginContext.ExternalLogin> logins = new ArrayList<>();
		for (IOption value : options.values()) {
			// Each option must implement ISsoAuthenticatorOption to supply a display name, a
			// redirection link and a type.
			ISsoAuthenticatorOption authenticatorOption = CCSMAssert.checkedCast(value,
					ISsoAuthenticatorOption.class);
			// Options that yield no link are skipped, as with GitHub.
			authenticatorOption.buildRedirectionLink(baseUri, redirectionTarget)
					.ifPresent(url -> logins.add(
							new LoginContext.ExternalLogin(authenticatorOption.getDisplayName(), url,
									authenticatorOption.getAuthenticatorType())));
		}
		return logins;
	}
}
