package com.melnevo.index.monitoring.prometheus;

import io.prometheus.client.Gauge;

/** Labels the metrics this instance exposes to Prometheus with the instance's name. */
public class PrometheusMetricsUploader {

	private static final Gauge INSTANCE_INFO = Gauge
			.build("melnevo_instance_info", "The name of the Melnevo instance (value 1)").labelNames("instance_name")
			.register();

	/** Sets the instance name (null for none) reported in {@code melnevo_instance_info}. */
	public static void setInstanceName(String instanceName) {
		INSTANCE_INFO.clear();
		INSTANCE_INFO.labels(instanceName == null ? "" : instanceName).set(1);
	}
}
