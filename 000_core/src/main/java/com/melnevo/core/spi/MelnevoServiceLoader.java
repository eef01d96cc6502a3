package com.melnevo.core.spi;

import java.util.List;
import java.util.ServiceLoader;

/** Loads implementations registered in {@code META-INF/services}. */
public class MelnevoServiceLoader {

	/** Returns the one registered implementation of the service; throws {@link IllegalStateException} otherwise. */
	public static <T> T loadExactlyOne(Class<T> service) {
		List<T> implementations = ServiceLoader.load(service).stream().map(ServiceLoader.Provider::get).toList();
		if (implementations.size() != 1) {
			throw new IllegalStateException("Expected exactly one implementation of " + service.getName()
					+ " but found " + implementations.size());
		}
		return implementations.get(0);
	}
}
