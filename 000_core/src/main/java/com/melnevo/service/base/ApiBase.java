package com.melnevo.service.base;

import com.melnevo.core.index.IndexLayer;
import com.melnevo.core.permissions.ServicePermissions;
import com.melnevo.core.user.User;
import com.melnevo.service.framework.IMelnevoServiceInfo;
import com.melnevo.service.framework.ServiceRequestFilter;

import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.UriInfo;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.conqat.engine.index.shared.InternalProjectId;
import org.conqat.engine.persistence.index.schema.GlobalStorageSystem;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** Base class of the REST services. */
public abstract class ApiBase {

	private static final ExecutorService PARALLEL_TASK_EXECUTOR = Executors.newVirtualThreadPerTaskExecutor();

	/** The request's service info, set by the {@link ServiceRequestFilter}. */
	protected IMelnevoServiceInfo serviceInfo;

	@Context
	private UriInfo uriInfo;

	/** Sets the request's service info. */
	public void setServiceInfo(IMelnevoServiceInfo serviceInfo) {
		this.serviceInfo = serviceInfo;
	}

	/** Opens a global index. */
	protected <T> T openGlobalIndex(Class<T> indexClass) throws StorageException {
		return getIndexLayer().openGlobalIndex(indexClass);
	}

	/** Returns the user's permissions. */
	protected ServicePermissions getPermissions() {
		return serviceInfo.getPermissions();
	}

	/** Opens the global storage system. */
	protected GlobalStorageSystem getGlobalStorageSystem() throws StorageException {
		return serviceInfo.getGlobalStorageSystem();
	}

	/** Opens the storage system of the {@code project} path parameter's project; 404 if it is unknown. */
	protected IStorageSystem getProjectStorageSystem() throws StorageException {
		InternalProjectId project = ServiceRequestFilter.findProject(getIndexLayer(),
				uriInfo.getPathParameters().getFirst("project"));
		if (project == null) {
			throw new NotFoundException();
		}
		return getIndexLayer().openProjectStorageSystem(project);
	}

	/** Returns the user. */
	protected User getUser() {
		return serviceInfo.getUser();
	}

	/** Returns the index layer. */
	protected IndexLayer getIndexLayer() {
		return serviceInfo.getIndexLayer();
	}

	/** Returns the URI of the path relative to the request's base URI. */
	protected URI createRedirectUri(String path) {
		return serviceInfo.getRequestBaseUri().resolve(path);
	}

	/** Returns the executor for parallel tasks. */
	protected ExecutorService getParallelTaskExecutor() {
		return PARALLEL_TASK_EXECUTOR;
	}
}
