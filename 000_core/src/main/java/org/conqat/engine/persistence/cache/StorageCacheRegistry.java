package org.conqat.engine.persistence.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.conqat.engine.persistence.distribution.IMessageBroker;

/**
 * Holds the cache objects of every storage system. A storage system's caches are reset when its name is published
 * on {@link #STORAGE_SYSTEM_CHANGED_TOPIC}.
 */
public class StorageCacheRegistry {

	/** Topic on which the name of a changed storage system is announced. */
	public static final String STORAGE_SYSTEM_CHANGED_TOPIC = "melnevo.storage-system-changed";

	private final Map<String, StorageSystemCacheProvider> providers = new ConcurrentHashMap<>();

	private StorageCacheRegistry() {
	}

	/** Creates a registry that listens for changes announced through the broker. */
	public static StorageCacheRegistry createCacheProvider(IMessageBroker messageBroker) {
		StorageCacheRegistry registry = new StorageCacheRegistry();
		messageBroker.subscribe(STORAGE_SYSTEM_CHANGED_TOPIC,
				storageSystem -> registry.getCacheProvider(storageSystem).reset());
		return registry;
	}

	/** Returns the caches of the storage system. */
	public StorageSystemCacheProvider getCacheProvider(String storageSystem) {
		return providers.computeIfAbsent(storageSystem, name -> new StorageSystemCacheProvider());
	}

	/** The cache objects of one storage system, one per class. */
	public static class StorageSystemCacheProvider {

		private final Map<Class<?>, SynchronizedCacheAccess<?>> caches = new ConcurrentHashMap<>();

		private StorageSystemCacheProvider() {
		}

		/** Returns the access to the cache object of the given class. */
		@SuppressWarnings("unchecked")
		public <T> SynchronizedCacheAccess<T> getCacheAccess(Class<T> cacheClass) {
			return (SynchronizedCacheAccess<T>) caches.computeIfAbsent(cacheClass,
					key -> new SynchronizedCacheAccess<>(cacheClass));
		}

		private void reset() {
			caches.values().forEach(SynchronizedCacheAccess::reset);
		}
	}
}
