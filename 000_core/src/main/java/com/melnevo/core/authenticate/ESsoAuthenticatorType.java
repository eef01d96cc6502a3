package com.melnevo.core.authenticate;

import com.melnevo.core.authenticate.github.GitHubApplicationDescription;

/** The kinds of single sign-on providers offered on the login page. */
public enum ESsoAuthenticatorType {

	/** SAML 2.0 identity providers. */
	SAML(SamlAuthenticatorOption.OPTION_ID),

	/** OpenID Connect providers. */
	OPENID_CONNECT(OpenIdConnectAuthenticatorOption.OPTION_ID),

	/** GitHub apps. */
	GITHUB(GitHubApplicationDescription.OPTION_ID);

	private final String optionId;

	ESsoAuthenticatorType(String optionId) {
		this.optionId = optionId;
	}

	/** Returns the id of the server multi-option holding the providers of this kind. */
	public String getOptionId() {
		return optionId;
	}
}
