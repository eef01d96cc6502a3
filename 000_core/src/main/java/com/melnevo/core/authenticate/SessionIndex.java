package com.melnevo.core.authenticate;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.security.SecureRandom;
import java.util.Base64;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** Login sessions of a week, by the random session id that the browser sends as cookie. */
public class SessionIndex extends IndexBase {

	private static final SecureRandom RANDOM = new SecureRandom();

	private record Session(@JsonProperty("username") String username, @JsonProperty("expiry") long expiry) {
	}

	/** Constructor. */
	public SessionIndex(IStorageSystem storageSystem) {
		super(storageSystem);
	}

	/** Creates a session for the user after a successful password login and returns its id. */
	public String createSession(String username) throws StorageException {
		byte[] id = new byte[32];
		RANDOM.nextBytes(id);
		String sessionId = Base64.getUrlEncoder().withoutPadding().encodeToString(id);
		write(sessionId, new Session(username, System.currentTimeMillis() + 7 * 86_400_000L));
		return sessionId;
	}

	/** Returns the user of the session, or null if it is unknown or expired (and then removed). */
	public @Nullable String getUsername(String sessionId) throws StorageException {
		Session session = read(sessionId, Session.class);
		if (session != null && session.expiry() < System.currentTimeMillis()) {
			remove(sessionId);
			return null;
		}
		return session == null ? null : session.username();
	}
}
