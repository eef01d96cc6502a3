package org.conqat.engine.persistence.config;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.Supplier;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.IStorageSystemProvider;
import org.conqat.engine.persistence.store.StorageException;
import org.h2.mvstore.MVMap;
import org.h2.mvstore.MVStore;
import org.h2.mvstore.MVStoreException;

/**
 * Storage systems whose stores are sorted maps named {@code <storage system>/<store>}: concurrent maps in memory,
 * or maps of an H2 {@link MVStore} that is committed on every write.
 */
class MapStorageSystemProvider implements IStorageSystemProvider {

	/** Separates the storage system's name from the store's in map names. */
	private static final char SEPARATOR = '/';

	/** The MVStore, or null to keep everything in memory. */
	private final @Nullable MVStore mvStore;

	/** The stores in memory by map name (used without MVStore). */
	private final Map<String, ConcurrentSkipListMap<String, byte[]>> memoryMaps = new ConcurrentHashMap<>();

	/** Constructor. */
	MapStorageSystemProvider(@Nullable MVStore mvStore) {
		this.mvStore = mvStore;
	}

	@Override
	public IStorageSystem openStorageSystem(String name) throws StorageException {
		if (name.indexOf(SEPARATOR) >= 0) {
			throw new StorageException("Invalid storage system name: " + name);
		}
		return new MapStorageSystem(name + SEPARATOR);
	}

	@Override
	public Set<String> listStorageSystems() throws StorageException {
		Set<String> names = new TreeSet<>();
		for (String mapName : access(() -> nonEmptyMapNames(""))) {
			names.add(mapName.substring(0, mapName.indexOf(SEPARATOR)));
		}
		return names;
	}

	@Override
	public void close() throws StorageException {
		if (mvStore != null) {
			access(() -> {
				mvStore.close();
				return null;
			});
		}
	}

	/** Returns the names of the maps that start with the prefix and hold data. */
	private Set<String> nonEmptyMapNames(String prefix) {
		Set<String> names = new TreeSet<>();
		for (String name : mvStore == null ? memoryMaps.keySet() : mvStore.getMapNames()) {
			Map<String, byte[]> map = name.startsWith(prefix) ? map(name, false) : null;
			if (map != null && !map.isEmpty()) {
				names.add(name);
			}
		}
		return names;
	}

	/** Returns the map of the given name; null if it does not exist and must not be created. */
	private @Nullable Map<String, byte[]> map(String name, boolean create) {
		if (mvStore == null) {
			return create ? memoryMaps.computeIfAbsent(name, key -> new ConcurrentSkipListMap<>()) : memoryMaps.get(name);
		}
		if (!create && !mvStore.hasMap(name)) {
			return null;
		}
		return mvStore.openMap(name);
	}

	/** Runs a database access, turning database failures into {@link StorageException}s. */
	private static <T> T access(Supplier<T> operation) throws StorageException {
		try {
			return operation.get();
		} catch (MVStoreException | IllegalStateException e) {
			throw new StorageException("Database access failed: " + e.getMessage(), e);
		}
	}

	/** A storage system whose stores are the maps with its name as prefix. */
	private class MapStorageSystem implements IStorageSystem {

		/** The storage system's name plus separator. */
		private final String mapPrefix;

		private MapStorageSystem(String mapPrefix) {
			this.mapPrefix = mapPrefix;
		}

		@Override
		public byte[] get(String store, String key) throws StorageException {
			return access(() -> {
				Map<String, byte[]> map = map(mapPrefix + store, false);
				return map == null ? null : map.get(key);
			});
		}

		@Override
		public void put(String store, String key, byte[] value) throws StorageException {
			write(() -> map(mapPrefix + store, true).put(key, value));
		}

		@Override
		public void remove(String store, String key) throws StorageException {
			write(() -> {
				Map<String, byte[]> map = map(mapPrefix + store, false);
				return map == null ? null : map.remove(key);
			});
		}

		private void write(Supplier<?> operation) throws StorageException {
			access(() -> {
				operation.get();
				return mvStore == null ? 0 : mvStore.commit();
			});
		}

		@Override
		public SortedMap<String, byte[]> scan(String store, String prefix) throws StorageException {
			return access(() -> {
				SortedMap<String, byte[]> result = new TreeMap<>();
				Map<String, byte[]> map = map(mapPrefix + store, false);
				if (map == null) {
					return result;
				}
				Iterator<String> keys = map instanceof MVMap<String, byte[]> mvMap ? mvMap.keyIterator(prefix)
						: ((ConcurrentSkipListMap<String, byte[]>) map).tailMap(prefix).keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					if (!key.startsWith(prefix)) {
						break;
					}
					byte[] value = map.get(key);
					if (value != null) {
						result.put(key, value);
					}
				}
				return result;
			});
		}

		@Override
		public Set<String> listStores() throws StorageException {
			return access(() -> {
				Set<String> stores = new TreeSet<>();
				for (String mapName : nonEmptyMapNames(mapPrefix)) {
					stores.add(mapName.substring(mapPrefix.length()));
				}
				return stores;
			});
		}
	}
}
