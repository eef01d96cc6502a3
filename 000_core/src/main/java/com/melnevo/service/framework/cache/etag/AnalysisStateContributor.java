package com.melnevo.service.framework.cache.etag;

import com.melnevo.service.framework.IMelnevoServiceInfo;
import com.melnevo.service.framework.ServiceRequestFilter;

import jakarta.ws.rs.container.ContainerRequestContext;

import org.conqat.engine.index.shared.InternalProjectId;
import org.conqat.engine.persistence.store.StorageException;

/** Contributes the data state of the request's project, which changes whenever a change of it is announced. */
public class AnalysisStateContributor implements IETagContributor {

	/** Cache object of a project's storage system, replaced whenever a change of it is announced. */
	public static class DataState {

		private final long creation = System.nanoTime();
	}

	@Override
	public String contribute(ContainerRequestContext request, IMelnevoServiceInfo serviceInfo)
			throws StorageException {
		InternalProjectId project = ServiceRequestFilter.findProject(serviceInfo.getIndexLayer(),
				request.getUriInfo().getPathParameters().getFirst("project"));
		return project == null ? "" : project + "/" + serviceInfo.getIndexLayer()
				.getStorageSystemCacheProvider(project.toString()).getCacheAccess(DataState.class)
				.access(state -> state.creation);
	}
}
