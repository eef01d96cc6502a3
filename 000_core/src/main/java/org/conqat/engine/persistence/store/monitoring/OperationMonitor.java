package org.conqat.engine.persistence.store.monitoring;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Counts the operations on one store and adds up their run times, per kind of operation. */
public class OperationMonitor {

	/** Receives the operations that took at least the threshold. */
	@FunctionalInterface
	public interface ISlowOperationReporter {

		/** Reporter that ignores everything. */
		ISlowOperationReporter EMPTY = (operationName, storeName, runtimeNanos, keyCount) -> {
		};

		/** Reports one slow operation. */
		void report(String operationName, String storeName, long runtimeNanos, int keyCount);
	}

	/** Count and total run time of one kind of operation on one store. */
	public record OperationStatistics(@JsonProperty("storeName") String storeName,
			@JsonProperty("operationName") String operationName, @JsonProperty("count") long count,
			@JsonProperty("totalNanos") long totalNanos) {
	}

	private final String storeName;

	/** Operation name to {count, total nanos}. */
	private final Map<String, long[]> statistics = new TreeMap<>();

	/** Constructor. */
	OperationMonitor(String storeName) {
		this.storeName = storeName;
	}

	/** Records one operation. */
	synchronized void record(String operationName, long runtimeNanos) {
		long[] values = statistics.computeIfAbsent(operationName, name -> new long[2]);
		values[0]++;
		values[1] += runtimeNanos;
	}

	/** Returns the statistics since the last call and starts anew. */
	synchronized List<OperationStatistics> reportAndReset() {
		List<OperationStatistics> result = new ArrayList<>();
		statistics.forEach((operationName, values) -> result
				.add(new OperationStatistics(storeName, operationName, values[0], values[1])));
		statistics.clear();
		return result;
	}
}
