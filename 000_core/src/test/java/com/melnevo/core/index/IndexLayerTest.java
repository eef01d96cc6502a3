/*
 * Exercises storage at three levels. First, raw stores are tested for every database type, and
 * persistence across a reopen is checked where expected. Second, the storage cache registry is
 * tested: a message on its change topic resets the cache of only the named storage system. Third,
 * an IndexLayer decorated with a StorageSystemMonitor is tested; its counts and slow-operation
 * reports must cover only calls made through the decorated layer. Each test builds its own
 * provider, broker and registry, so no state passes between tests.
 */
package com.melnevo.core.index;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.conqat.engine.persistence.cache.StorageCacheRegistry;
import org.conqat.engine.persistence.cache.SynchronizedCacheAccess;
import org.conqat.engine.persistence.config.DatabaseConfiguration;
import org.conqat.engine.persistence.config.DatabaseConfiguration.EDatabaseType;
import org.conqat.engine.persistence.distribution.LocalMessageBroker;
import org.conqat.engine.persistence.index.MetaIndex;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.IStorageSystemProvider;
import org.conqat.engine.persistence.store.monitoring.OperationMonitor.ISlowOperationReporter;
import org.conqat.engine.persistence.store.monitoring.OperationMonitor.OperationStatistics;
import org.conqat.engine.persistence.store.monitoring.StorageSystemMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** Tests the storage systems and the index layer on top of them. */
class IndexLayerTest {

	@TempDir
	File directory;

	@ParameterizedTest
	@EnumSource(EDatabaseType.class)
	void storeRoundTripSurvivesReopen(EDatabaseType type) throws Exception {
		// Runs once for each EDatabaseType value; the provider is closed by try-with-resources
		// before any reopen below.
		DatabaseConfiguration configuration = new DatabaseConfiguration(type, directory, null);
		try (IStorageSystemProvider provider = configuration.createStorageSystemProvider(2)) {
			IStorageSystem storage = provider.openStorageSystem("__global__");
			storage.put("users", "a/1", bytes("x"));
			storage.put("users", "a/2", bytes("y"));
			storage.put("users", "b/1", bytes("z"));
			// After removing a/2, only a/1 starts with "a/", and b/1 lies outside that prefix, so
			// the scan must yield exactly a/1.
			storage.remove("users", "a/2");
			assertArrayEquals(bytes("x"), storage.get("users", "a/1"));
			assertEquals(Set.of("a/1"), storage.scan("users", "a/").keySet());
			assertEquals(Set.of("users"), storage.listStores());
		}
		// Only MVSTORE is checked for data surviving a close and reopen; the other types are not
		// checked for persistence.
		if (type == EDatabaseType.MVSTORE) {
			try (IStorageSystemProvider provider = configuration.createStorageSystemProvider(2)) {
				IStorageSystem storage = provider.openStorageSystem("__global__");
				// The empty prefix matches every key, so both surviving keys appear and the
				// removed a/2 stays absent.
				assertEquals(Set.of("a/1", "b/1"), storage.scan("users", "").keySet());
				assertNull(storage.get("users", "a/2"));
				assertEquals(Set.of("__global__"), provider.listStorageSystems());
			}
		}
	}

	@Test
	void cacheIsResetWhenItsStorageSystemChanges() {
		LocalMessageBroker broker = new LocalMessageBroker();
		StorageCacheRegistry registry = StorageCacheRegistry.createCacheProvider(broker);
		SynchronizedCacheAccess<AtomicInteger> global = registry.getCacheProvider("__global__")
				.getCacheAccess(AtomicInteger.class);
		SynchronizedCacheAccess<AtomicInteger> project = registry.getCacheProvider("p")
				.getCacheAccess(AtomicInteger.class);
		// access(cache -> cache) returns the cache instance itself, so identity comparisons below
		// show whether it was replaced.
		AtomicInteger globalCache = global.access(cache -> cache);
		AtomicInteger projectCache = project.access(cache -> cache);

		// The message names the changed storage system: the cache of __global__ must be a new
		// instance afterwards, while project p keeps its old one.
		broker.publish(StorageCacheRegistry.STORAGE_SYSTEM_CHANGED_TOPIC, "__global__");

		assertNotSame(globalCache, global.access(cache -> cache));
		assertSame(projectCache, project.access(cache -> cache));
	}

	@Test
	void monitorReportsOperationsOfDecoratedIndexLayer() throws Exception {
		DatabaseConfiguration configuration = new DatabaseConfiguration(EDatabaseType.MEMORY, directory, null);
		LocalMessageBroker broker = new LocalMessageBroker();
		IndexLayer raw = new IndexLayer(configuration.createStorageSystemProvider(1),
				StorageCacheRegistry.createCacheProvider(broker), broker, directory);
		AtomicInteger slowOperations = new AtomicInteger();
		// A threshold of 0 makes every operation count as slow, so each monitored operation
		// reaches the reporter.
		StorageSystemMonitor monitor = new StorageSystemMonitor(0,
				(operation, store, nanos, keys) -> slowOperations.incrementAndGet());

		MetaIndex metaIndex = raw.decorate(monitor).openMetaIndex();
		metaIndex.setValue(String.class, "v1");
		assertEquals("v1", metaIndex.getValue(String.class));
		// This read goes through the undecorated layer and must not be counted: the report holds
		// one get and one put, both on store MetaIndex (the simple class name IndexBase uses as
		// store name).
		raw.openMetaIndex().getValue(String.class);

		List<OperationStatistics> report = monitor.reportAndResetAll();
		// OperationMonitor keeps operation names in a TreeMap, so they come out sorted, get before
		// put.
		assertEquals(List.of("get", "put"), report.stream().map(OperationStatistics::operationName).toList());
		assertTrue(report.stream().allMatch(statistics -> statistics.storeName().equals("MetaIndex")
				&& statistics.count() == 1));
		// Two monitored operations, each at or above the zero threshold, give two slow-operation
		// reports.
		assertEquals(2, slowOperations.get());
		// reportAndResetAll clears the counters, so a second call at once returns an empty list.
		assertTrue(monitor.reportAndResetAll().isEmpty());
	}

	private static byte[] bytes(String value) {
		return value.getBytes(StandardCharsets.UTF_8);
	}
}
