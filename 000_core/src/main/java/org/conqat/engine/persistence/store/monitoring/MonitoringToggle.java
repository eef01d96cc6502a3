package org.conqat.engine.persistence.store.monitoring;

/** Switches of the storage monitoring, read from system properties. */
public final class MonitoringToggle {

	/** Whether the storage operations are counted and timed ({@code com.melnevo.storage-monitoring}). */
	public static final boolean ENABLE_STORAGE_MONITORING = Boolean.getBoolean("com.melnevo.storage-monitoring");

	/** Whether slow operations are reported ({@code com.melnevo.storage-monitoring.slow-operations}). */
	public static final boolean ENABLE_SLOW_OPERATION_REPORTING = Boolean
			.getBoolean("com.melnevo.storage-monitoring.slow-operations");

	/** Run time from which an operation counts as slow ({@code com.melnevo.storage-monitoring.threshold-nanos}). */
	public static final long SLOW_OPERATION_MONITORING_THRESHOLD_NANOS = Long
			.getLong("com.melnevo.storage-monitoring.threshold-nanos", 1_000_000_000L);

	private MonitoringToggle() {
	}
}
