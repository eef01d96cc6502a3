package com.melnevo.ui.base;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.core.authenticate.ESsoAuthenticatorType;

import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * This class collects all information necessary to render the login page into a single object.
 */
public class LoginContext {

	/** See {@link AdminContactUrlOption#getAdministratorContactInformation}. */
	@JsonProperty("adminContact")
	private final String adminContact;

	/** A list of all external logins configured: SAML, OpenId Connect and GitHub entries. */
	@JsonProperty("externalLogins")
	private final List<ExternalLogin> externalLogins;

	/** The CSS code to include. */
	@JsonProperty("customCss")
	private final @Nullable String customCss;

	/** Ctor. */
	public LoginContext(String adminContact, List<ExternalLogin> externalLogins, String customCss) {
		// When built by LoginContextService this is never null, since emptyIfNull turns a missing
		// contact into an empty string.
		this.adminContact = adminContact;
		this.externalLogins = externalLogins;
		// The parameter lacks a nullable annotation, but the field is nullable and takes the CSS
		// URL as given.
		this.customCss = customCss;
	}

	/**
	 * Data class that represents all relevant information of an external (e.g. SAML) login link.
	 */
	static class ExternalLogin {

		/** See {@link ISsoAuthenticatorOption#getDisplayName()}. */
		@JsonProperty("name")
		private final String name;

		/** Login URL, built using the current Melnevo URL. */
		@JsonProperty("url")
		private final String url;

		/** The type of the external login. */
		@JsonProperty("externalLoginType")
		private final ESsoAuthenticatorType externalLoginType;

		/**
		 * Instances are created only once a redirection link was built, so url is always set when
		 * one is serialized.
		 */
		public ExternalLogin(String name, String url, ESsoAuthenticatorType externalLoginType) {
			this.name = name;
			this.url = url;
			this.externalLoginType = externalLoginType;
		}
	}
}
