package com.melnevo.service.framework.cache.etag;

import com.melnevo.service.framework.IMelnevoServiceInfo;

import jakarta.ws.rs.container.ContainerRequestContext;

/** Contributes the request URI with its query and the user. */
public class RequestContributor implements IETagContributor {

	@Override
	public String contribute(ContainerRequestContext request, IMelnevoServiceInfo serviceInfo) {
		return request.getUriInfo().getRequestUri() + " " + (serviceInfo.getUser() == null ? ""
				: serviceInfo.getUser().getUsername());
	}
}
