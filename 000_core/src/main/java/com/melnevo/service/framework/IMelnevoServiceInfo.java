package com.melnevo.service.framework;

import com.melnevo.core.ai.ConfiguredAiEngineProvider;
import com.melnevo.core.ai.IAiEngineProvider;
import com.melnevo.core.config.ServerConfiguration;
import com.melnevo.core.index.IndexLayer;
import com.melnevo.core.permissions.ServicePermissions;
import com.melnevo.core.user.User;

import java.net.URI;

import org.conqat.engine.persistence.distribution.IMessageBroker;
import org.conqat.engine.persistence.index.schema.GlobalStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** What a service request knows; user and permissions are null without login. */
public interface IMelnevoServiceInfo {

	/** Returns the user. */
	User getUser();

	/** Returns the user's permissions, for the request's project if any. */
	ServicePermissions getPermissions();

	/** Returns the index layer. */
	IndexLayer getIndexLayer();

	/** Returns the request's base URI. */
	URI getRequestBaseUri();

	/** Returns the server's configuration. */
	ServerConfiguration getServerConfiguration();

	/** Returns the request authentication. */
	ServiceRequestFilter getAuthenticationRequestHandler();

	/** Opens the global storage system. */
	default GlobalStorageSystem getGlobalStorageSystem() throws StorageException {
		return getIndexLayer().openGlobalStorageSystem();
	}

	/** Returns the AI engines. */
	default IAiEngineProvider getAiEngineProvider() {
		return new ConfiguredAiEngineProvider(getIndexLayer());
	}

	/** Returns the message broker. */
	default IMessageBroker getMessageBroker() {
		return getIndexLayer().getMessageBroker();
	}
}
