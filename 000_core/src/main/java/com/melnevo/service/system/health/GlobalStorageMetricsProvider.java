package com.melnevo.service.system.health;

import io.prometheus.client.Counter;

import org.conqat.engine.persistence.store.IStorageSystemProvider;
import org.conqat.engine.persistence.store.monitoring.StorageSystemMonitor;

/** Counts the store operations for Prometheus if {@code -Dcom.melnevo.storage-metrics=true}. */
public class GlobalStorageMetricsProvider {

	/** Returns the provider, counting its operations if enabled. */
	public static IStorageSystemProvider installIfEnabled(IStorageSystemProvider provider) {
		if (!Boolean.getBoolean("com.melnevo.storage-metrics")) {
			return provider;
		}
		Counter counter = Counter.build("melnevo_store_operations", "Store operations").labelNames("op", "store")
				.register();
		return new StorageSystemMonitor(0, (op, store, nanos, keys) -> counter.labels(op, store).inc())
				.decorate(provider);
	}
}
