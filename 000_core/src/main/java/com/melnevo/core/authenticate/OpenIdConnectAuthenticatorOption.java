package com.melnevo.core.authenticate;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.core.option.EOptionType;
import com.melnevo.core.option.Option;
import com.melnevo.core.option.OptionFieldDescription;

import org.conqat.lib.commons.js_export.ExportToTypeScript;

/** An OpenID Connect provider; the sign-in itself is the server's OpenID Connect service. */
@ExportToTypeScript
@Option(id = OpenIdConnectAuthenticatorOption.OPTION_ID, name = "OpenID Connect authentication",
		type = EOptionType.SERVER)
public class OpenIdConnectAuthenticatorOption extends SsoAuthenticatorOptionBase {

	private static final long serialVersionUID = 1L;

	/** The option id. */
	public static final String OPTION_ID = "authentication.openid-connect";

	/** Whether the provider is offered for login. */
	@JsonProperty("enabled")
	@OptionFieldDescription(name = "Enabled")
	public boolean enabled = true;

	@Override
	protected boolean isEnabled() {
		return enabled;
	}

	@Override
	public ESsoAuthenticatorType getAuthenticatorType() {
		return ESsoAuthenticatorType.OPENID_CONNECT;
	}
}
