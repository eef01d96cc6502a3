package com.melnevo.core.authenticate;

import com.melnevo.core.option.IOption;

import java.net.URI;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;

/** The settings of a single sign-on provider, an entry of a server multi-option. */
public interface ISsoAuthenticatorOption extends IOption {

	/**
	 * Returns the link to the server's login path of the provider, relative to the server's base URI, with the
	 * redirection target after login; empty if the provider is not enabled.
	 */
	Optional<String> buildRedirectionLink(URI base, @Nullable String target);

	/** Returns the name shown on the login page. */
	String getDisplayName();

	/** Returns the kind of the provider. */
	ESsoAuthenticatorType getAuthenticatorType();
}
