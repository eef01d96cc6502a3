/*
 * Describes one GitHub app kept in the github.apps server multi-option; the inherited base builds
 * its login link and display name, and asks this class only whether the app is offered and which
 * type it is.
 */
package com.melnevo.core.authenticate.github;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.core.authenticate.ESsoAuthenticatorType;
import com.melnevo.core.authenticate.SsoAuthenticatorOptionBase;
import com.melnevo.core.option.EOptionType;
import com.melnevo.core.option.Option;
import com.melnevo.core.option.OptionFieldDescription;

import org.conqat.lib.commons.js_export.ExportToTypeScript;

/** A GitHub app of the server, optionally offered for login. */
@ExportToTypeScript
@Option(id = GitHubApplicationDescription.OPTION_ID, name = "GitHub apps", type = EOptionType.SERVER)
public class GitHubApplicationDescription extends SsoAuthenticatorOptionBase {

	private static final long serialVersionUID = 1L;

	/** The option id. */
	public static final String OPTION_ID = "github.apps";

	/** Whether the app is offered for login. */
	@JsonProperty("useForSso")
	@OptionFieldDescription(name = "Use for login")
	public boolean useForSso = false;

	@Override
	protected boolean isEnabled() {
		// Defaults to false, so the base returns no login link for a new app until this is set.
		return useForSso;
	}

	@Override
	public ESsoAuthenticatorType getAuthenticatorType() {
		// Lowercased, the constant's name gives the github segment of the path
		// api/auth/github/<name>/login.
		return ESsoAuthenticatorType.GITHUB;
	}
}
