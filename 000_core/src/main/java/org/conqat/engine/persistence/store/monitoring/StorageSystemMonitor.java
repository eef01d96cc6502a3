/*
 * Wraps storage systems so that each store operation is timed and counted per store and operation.
 * decorate returns a provider whose opened storage systems are MonitoredStorageSystem wrappers;
 * their get, put, remove and scan time the delegate call and pass it to record. record adds the
 * time to the store's OperationMonitor and hands operations at or above the threshold to the
 * reporter. reportAndResetAll collects and clears the counts of all stores. Listing stores,
 * listing storage systems and closing are passed through untimed.
 */
package org.conqat.engine.persistence.store.monitoring;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.IStorageSystemProvider;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.monitoring.OperationMonitor.ISlowOperationReporter;
import org.conqat.engine.persistence.store.monitoring.OperationMonitor.OperationStatistics;

/** Counts and times the operations on the stores of monitored storage systems and reports slow ones. */
public class StorageSystemMonitor {

	/**
	 * Compared with >=, so a threshold of 0 reports every operation.
	 */
	private final long thresholdNanos;

	private final ISlowOperationReporter reporter;

	/** Store name to its monitor. */
	private final Map<String, OperationMonitor> monitors = new ConcurrentSkipListMap<>();

	/** Constructor. */
	public StorageSystemMonitor(long thresholdNanos, ISlowOperationReporter reporter) {
		this.thresholdNanos = thresholdNanos;
		this.reporter = reporter;
	}

	/** Returns the operation counts and times per store since the last call and starts anew. */
	public List<OperationStatistics> reportAndResetAll() {
		List<OperationStatistics> result = new ArrayList<>();
		// Each monitor clears its own counts under its own lock, so an operation recorded on a
		// store just after its monitor was drained shows up in the next call instead.
		monitors.values().forEach(monitor -> result.addAll(monitor.reportAndReset()));
		return result;
	}

	/** Returns a provider whose storage systems report every store operation to this monitor. */
	public IStorageSystemProvider decorate(IStorageSystemProvider provider) {
		return new IStorageSystemProvider() {

			@Override
			public IStorageSystem openStorageSystem(String name) throws StorageException {
				// Every opened storage system gets its own wrapper, but all wrappers feed the same
				// monitors map and reporter.
				return new MonitoredStorageSystem(provider.openStorageSystem(name));
			}

			@Override
			public Set<String> listStorageSystems() throws StorageException {
				return provider.listStorageSystems();
			}

			@Override
			public void close() throws StorageException {
				provider.close();
			}
		};
	}

	private void record(String operationName, String storeName, long startNanos, int keyCount) {
		// Only reached after the delegate returned, so an operation that throws is neither counted
		// nor reported.
		long runtimeNanos = System.nanoTime() - startNanos;
		// A store's monitor is created on its first recorded operation, so stores that were never
		// touched are missing from reports.
		monitors.computeIfAbsent(storeName, OperationMonitor::new).record(operationName, runtimeNanos);
		// With the default threshold of 1_000_000_000, a scan taking 1_200_000_000 ns is counted
		// and also reported, with the number of entries it returned as the key count.
		if (runtimeNanos >= thresholdNanos) {
			reporter.report(operationName, storeName, runtimeNanos, keyCount);
		}
	}

	/** Storage system that times each store operation. */
	private class MonitoredStorageSystem implements IStorageSystem {

		private final IStorageSystem delegate;

		private MonitoredStorageSystem(IStorageSystem delegate) {
			this.delegate = delegate;
		}

		@Override
		public byte[] get(String store, String key) throws StorageException {
			long start = System.nanoTime();
			byte[] value = delegate.get(store, key);
			record("get", store, start, 1);
			return value;
		}

		@Override
		public void put(String store, String key, byte[] value) throws StorageException {
			long start = System.nanoTime();
			delegate.put(store, key, value);
			record("put", store, start, 1);
		}

		@Override
		public void remove(String store, String key) throws StorageException {
			long start = System.nanoTime();
			delegate.remove(store, key);
			record("remove", store, start, 1);
		}

		@Override
		public SortedMap<String, byte[]> scan(String store, String prefix) throws StorageException {
			long start = System.nanoTime();
			SortedMap<String, byte[]> result = delegate.scan(store, prefix);
			// Only scan passes a real key count; the single-key operations pass 1.
			record("scan", store, start, result.size());
			return result;
		}

		@Override
		public Set<String> listStores() throws StorageException {
			return delegate.listStores();
		}
	}
}
