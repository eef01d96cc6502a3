package com.melnevo.core.user;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;

/** A user account. The authenticator is a name, optionally followed by ':' and its configuration. */
public class User {

	@JsonProperty("username")
	private final String username;

	@JsonProperty("fullName")
	private final String fullName;

	@JsonProperty("authenticator")
	private final String authenticator;

	@JsonProperty("passwordHash")
	private @Nullable String passwordHash;

	@JsonProperty("groups")
	private final Set<String> groups;

	@JsonProperty("avatarHash")
	private @Nullable String avatarHash;

	/** Constructor. */
	@JsonCreator
	public User(@JsonProperty("username") String username, @JsonProperty("fullName") String fullName,
			@JsonProperty("authenticator") String authenticator,
			@JsonProperty("passwordHash") @Nullable String passwordHash, @JsonProperty("groups") Set<String> groups) {
		this.username = username;
		this.fullName = fullName;
		this.authenticator = authenticator;
		this.passwordHash = passwordHash;
		this.groups = Set.copyOf(groups);
	}

	/** Returns the login name. */
	public String getUsername() {
		return username;
	}

	/** Returns the display name. */
	public String getFullName() {
		return fullName;
	}

	/** Returns the authenticator. */
	public String getAuthenticator() {
		return authenticator;
	}

	/** Returns the salted password hash, or null. */
	public @Nullable String getPasswordHash() {
		return passwordHash;
	}

	/** Returns the names of the user's groups. */
	public Set<String> getGroups() {
		return groups;
	}

	/** Sets the hash of the avatar image. */
	public void setAvatarHash(String avatarHash) {
		this.avatarHash = avatarHash;
	}

	/** Drops the password hash. */
	void removePasswordHash() {
		passwordHash = null;
	}
}
