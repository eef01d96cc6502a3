package com.melnevo.service.monitoring.prometheus;

import com.melnevo.core.index.IndexLayer;
import com.melnevo.core.index.ProjectIndex;
import com.melnevo.core.user.UserIndex;

import io.prometheus.client.Gauge;

import java.util.concurrent.Callable;

/** Exposes figures of the stored data to Prometheus. */
public class PrometheusMetricService {

	/** Registers gauges of the numbers of projects and users, read on collection. */
	public static void registerAll(IndexLayer indexLayer) {
		register("melnevo_projects", () -> indexLayer.openGlobalIndex(ProjectIndex.class).getAllProjects().size());
		register("melnevo_users",
				() -> indexLayer.openRawGlobalStorageSystem().scan(UserIndex.class.getSimpleName(), "").size());
	}

	private static void register(String name, Callable<Integer> count) {
		Gauge.build(name, "Number of " + name.substring(8)).create().setChild(new Gauge.Child() {
			@Override
			public double get() {
				try {
					return count.call();
				} catch (Exception e) {
					return Double.NaN;
				}
			}
		}).register();
	}
}
