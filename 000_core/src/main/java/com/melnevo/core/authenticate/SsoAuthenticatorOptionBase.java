package com.melnevo.core.authenticate;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.core.config.InstanceConfiguration;
import com.melnevo.core.index.IStorageInfo;
import com.melnevo.core.option.OptionFieldDescription;
import com.melnevo.core.option.server.IServerMultiOption;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.lib.commons.string.StringUtils;

/** Base of the single sign-on options; the login path of an entry is {@code api/auth/<type>/<name>/login}. */
public abstract class SsoAuthenticatorOptionBase implements ISsoAuthenticatorOption, IServerMultiOption {

	private static final long serialVersionUID = 1L;

	/** The name of the entry. */
	private String name = "";

	/** The name shown on the login page; the entry's name if empty. */
	@JsonProperty("displayName")
	@OptionFieldDescription(name = "Name shown on the login page")
	public @Nullable String displayName;

	/** Returns whether the provider is offered for login. */
	protected abstract boolean isEnabled();

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Optional<String> buildRedirectionLink(URI base, @Nullable String target) {
		if (!isEnabled()) {
			return Optional.empty();
		}
		String type = getAuthenticatorType().name().toLowerCase().replace('_', '-');
		String link = StringUtils.stripSuffix(base.toString(), "/") + "/api/auth/" + type + "/" + encode(name)
				+ "/login";
		return Optional.of(target == null ? link : link + "?target=" + encode(target));
	}

	@Override
	public String getDisplayName() {
		return StringUtils.isEmpty(displayName) ? name : displayName;
	}

	@Override
	public String validate(IStorageInfo storageInfo, InstanceConfiguration instanceConfiguration) {
		return null;
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
