package com.melnevo.core.user;

import com.melnevo.core.authenticate.AuthenticationManager;
import com.melnevo.core.index.IndexLayer;

import java.util.Arrays;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.persistence.store.StorageException;

/** Helpers for users. */
public final class UserUtils {

	/** Name of the group whose members hold every permission. */
	public static final String ADMINISTRATORS_GROUP = "Administrators";

	private static final Logger LOGGER = LogManager.getLogger();

	/** A function of a password. */
	public interface IPasswordFunction<T> {

		/** Applies the function. */
		T apply(char[] password) throws StorageException;
	}

	private UserUtils() {
	}

	/** Creates the user admin with password admin in the group Administrators if no user exists. */
	public static void createDefaultUser(IndexLayer indexLayer) throws StorageException {
		UserIndex userIndex = indexLayer.openGlobalIndex(UserIndex.class);
		if (!userIndex.hasUsers()) {
			indexLayer.openGlobalIndex(UserGroupIndex.class).addGroup(ADMINISTRATORS_GROUP, indexLayer.getMessageBroker());
			userIndex.setUser(new User("admin", "Administrator", AuthenticationManager.BUILT_IN_AUTHENTICATOR,
					AuthenticationManager.hashPassword("admin".toCharArray()), Set.of(ADMINISTRATORS_GROUP)),
					indexLayer.getMessageBroker());
			LOGGER.warn("Created the default user admin with password admin; change the password");
		}
	}

	/** Applies the function to the password and zeroes the password afterwards. */
	public static <T> T wipeAfterUse(char[] password, IPasswordFunction<T> function) throws StorageException {
		try {
			return function.apply(password);
		} finally {
			Arrays.fill(password, '\0');
		}
	}

	/** Removes the password hash before the user is sent to clients. */
	public static void sanitizeUser(User user) {
		user.removePasswordHash();
	}
}
