package com.melnevo.service.framework.cache.etag;

import com.melnevo.service.framework.IMelnevoServiceInfo;

import jakarta.ws.rs.container.ContainerRequestContext;

import org.conqat.engine.persistence.store.StorageException;

/** Contributes a part of a response's ETag, which changes whenever the response may. */
public interface IETagContributor {

	/** Returns the part for the request. */
	String contribute(ContainerRequestContext request, IMelnevoServiceInfo serviceInfo) throws StorageException;
}
