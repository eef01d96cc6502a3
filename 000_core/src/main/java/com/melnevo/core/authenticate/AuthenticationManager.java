package com.melnevo.core.authenticate;

import com.melnevo.core.option.server.ServerOptionIndex;
import com.melnevo.core.user.User;
import com.melnevo.core.user.UserIndex;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.engine.persistence.store.StorageException;

/**
 * Checks passwords. The built-in authenticator keeps a salted PBKDF2 hash ({@code <salt>$<hash>}, Base64) with the
 * user; users of other authenticators (SSO sign-in services) have no password here.
 */
public final class AuthenticationManager {

	/** Name of the built-in authenticator. */
	public static final String BUILT_IN_AUTHENTICATOR = "Melnevo";

	private static final Logger LOGGER = LogManager.getLogger();

	private static final AuthenticationManager INSTANCE = new AuthenticationManager();

	private static final SecureRandom RANDOM = new SecureRandom();

	/** An authenticator of users. */
	public record Authenticator(String name, boolean allowsPasswordChanges) {
	}

	private AuthenticationManager() {
	}

	/** Returns the single instance. */
	public static AuthenticationManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the user if the password is his, or null. The option index would configure further authenticators; the
	 * built-in one needs none. Failures are logged if requested (not for internal probes).
	 */
	public @Nullable User authenticate(String username, char[] password, UserIndex userIndex,
			ServerOptionIndex optionIndex, boolean logFailure) throws StorageException {
		User user = userIndex.getUser(username);
		if (user != null && user.getPasswordHash() != null
				&& BUILT_IN_AUTHENTICATOR.equals(getAuthenticatorName(user.getAuthenticator()))) {
			String[] saltAndHash = user.getPasswordHash().split("\\$");
			Base64.Decoder decoder = Base64.getDecoder();
			if (MessageDigest.isEqual(decoder.decode(saltAndHash[1]), derive(password, decoder.decode(saltAndHash[0])))) {
				return user;
			}
		}
		if (logFailure) {
			LOGGER.warn("Failed login of user " + username);
		}
		return null;
	}

	/** Returns the name part of a user's authenticator. */
	public static String getAuthenticatorName(String authenticator) {
		return authenticator.split(":", 2)[0];
	}

	/** Returns the authenticator of the name; only the built-in one manages passwords. */
	public Authenticator getAuthenticator(String name) {
		return new Authenticator(name, BUILT_IN_AUTHENTICATOR.equals(name));
	}

	/** Returns a new salted hash of the password. */
	public static String hashPassword(char[] password) {
		byte[] salt = new byte[16];
		RANDOM.nextBytes(salt);
		Base64.Encoder encoder = Base64.getEncoder();
		return encoder.encodeToString(salt) + "$" + encoder.encodeToString(derive(password, salt));
	}

	private static byte[] derive(char[] password, byte[] salt) {
		PBEKeySpec spec = new PBEKeySpec(password, salt, 120_000, 256);
		try {
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} finally {
			spec.clearPassword();
		}
	}
}
