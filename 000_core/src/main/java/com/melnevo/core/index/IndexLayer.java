package com.melnevo.core.index;

import java.io.File;

import org.conqat.engine.index.shared.InternalProjectId;
import org.conqat.engine.persistence.cache.StorageCacheRegistry;
import org.conqat.engine.persistence.cache.StorageCacheRegistry.StorageSystemCacheProvider;
import org.conqat.engine.persistence.distribution.IMessageBroker;
import org.conqat.engine.persistence.index.MetaIndex;
import org.conqat.engine.persistence.index.schema.GlobalStorageSystem;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.IStorageSystemProvider;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.monitoring.StorageSystemMonitor;

/** Entry point to the stored data: the storage systems, their indices and caches. */
public class IndexLayer implements IStorageInfo {

	private final IStorageSystemProvider storageSystemProvider;

	private final StorageCacheRegistry cacheProvider;

	private final IMessageBroker messageBroker;

	private final File storageDirectory;

	/** Constructor. */
	public IndexLayer(IStorageSystemProvider storageSystemProvider, StorageCacheRegistry cacheProvider,
			IMessageBroker messageBroker, File storageDirectory) {
		this.storageSystemProvider = storageSystemProvider;
		this.cacheProvider = cacheProvider;
		this.messageBroker = messageBroker;
		this.storageDirectory = storageDirectory;
	}

	/** Opens the global storage system without index access. */
	public IStorageSystem openRawGlobalStorageSystem() throws StorageException {
		return storageSystemProvider.openStorageSystem(IStorageSystemProvider.GLOBAL_STORAGE_SYSTEM);
	}

	@Override
	public GlobalStorageSystem openGlobalStorageSystem() throws StorageException {
		return new GlobalStorageSystem(openRawGlobalStorageSystem());
	}

	/** Opens an index of the global storage system. */
	public <T> T openGlobalIndex(Class<T> indexClass) throws StorageException {
		return openGlobalStorageSystem().openGlobalIndex(indexClass);
	}

	/** Opens the meta index of the global storage system. */
	public MetaIndex openMetaIndex() throws StorageException {
		return openGlobalIndex(MetaIndex.class);
	}

	/** Opens the storage system of the project. */
	public IStorageSystem openProjectStorageSystem(InternalProjectId projectId) throws StorageException {
		return storageSystemProvider.openStorageSystem(projectId.toString());
	}

	/** Returns the caches of the named storage system. */
	public StorageSystemCacheProvider getStorageSystemCacheProvider(String storageSystem) {
		return cacheProvider.getCacheProvider(storageSystem);
	}

	/** Returns the caches of all storage systems. */
	public StorageCacheRegistry getStorageCacheProvider() {
		return cacheProvider;
	}

	/** Returns the provider of the storage systems. */
	public IStorageSystemProvider getRawStorageSystemProvider() {
		return storageSystemProvider;
	}

	/** Returns the broker through which changes are announced. */
	public IMessageBroker getMessageBroker() {
		return messageBroker;
	}

	/** Returns an index layer on the same data whose store operations are reported to the monitor. */
	public IndexLayer decorate(StorageSystemMonitor monitor) {
		return new IndexLayer(monitor.decorate(storageSystemProvider), cacheProvider, messageBroker, storageDirectory);
	}
}
