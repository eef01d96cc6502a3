package com.melnevo.index.utils;

import com.melnevo.core.runtime.api.ProcessIdManager;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.persistence.distribution.IMessageBroker;

/** Detects clock differences between the cluster's processes by exchanging timestamps every minute. */
public class ClockDriftDetector {

	private static final Logger LOGGER = LogManager.getLogger();

	private static final String TOPIC = "melnevo.clock-drift";

	private static final long MAX_DRIFT_MILLIS = 5000;

	/** Publishes this process's time periodically and warns when another process's time differs too much. */
	public static void setup(IMessageBroker messageBroker) {
		String processId = ProcessIdManager.getProcessId();
		messageBroker.subscribe(TOPIC, message -> {
			String[] parts = message.split(" ", 2);
			long drift = System.currentTimeMillis() - Long.parseLong(parts[0]);
			if (!parts[1].equals(processId) && Math.abs(drift) > MAX_DRIFT_MILLIS) {
				LOGGER.warn("The clock of {} differs from this one ({}) by about {} ms", parts[1], processId, drift);
			}
		});
		new Timer("Clock drift detection", true).schedule(new TimerTask() {
			@Override
			public void run() {
				messageBroker.publish(TOPIC, System.currentTimeMillis() + " " + processId);
			}
		}, 0, 60_000);
	}
}
