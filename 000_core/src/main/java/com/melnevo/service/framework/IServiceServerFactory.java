package com.melnevo.service.framework;

import com.melnevo.core.config.ServerConfiguration;

/** Creates the service server. */
public interface IServiceServerFactory {

	/** Returns the factory. */
	static IServiceServerFactory getInstance() {
		return ServiceServer::new;
	}

	/** Creates a server for the configuration. */
	ServiceServer createServer(ServerConfiguration configuration);
}
