package com.melnevo.core.authenticate;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.core.option.EOptionType;
import com.melnevo.core.option.Option;
import com.melnevo.core.option.OptionFieldDescription;

import org.conqat.lib.commons.js_export.ExportToTypeScript;

/** A SAML identity provider; the sign-in itself is the server's SAML service. */
@ExportToTypeScript
@Option(id = SamlAuthenticatorOption.OPTION_ID, name = "SAML authentication", type = EOptionType.SERVER)
public class SamlAuthenticatorOption extends SsoAuthenticatorOptionBase {

	private static final long serialVersionUID = 1L;

	/** The option id. */
	public static final String OPTION_ID = "authentication.saml";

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
		return ESsoAuthenticatorType.SAML;
	}
}
