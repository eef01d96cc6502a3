package com.melnevo.index.system_info;

import java.util.List;
import java.util.Map;

import org.conqat.engine.persistence.store.monitoring.OperationMonitor.OperationStatistics;

/** The store operations of the process in the last monitoring period: counts and run times per store. */
public class StorageSystemPerformanceInfoFragment implements ISystemInfoFragment {

	private final List<OperationStatistics> report;

	/** Constructor. */
	public StorageSystemPerformanceInfoFragment(List<OperationStatistics> report) {
		this.report = report;
	}

	@Override
	public Map<String, Object> collect() {
		return Map.of("operations", report);
	}
}
