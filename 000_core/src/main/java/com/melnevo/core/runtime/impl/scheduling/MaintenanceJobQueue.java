package com.melnevo.core.runtime.impl.scheduling;

import com.melnevo.core.analysis.trigger.PrivilegedTriggerBase;
import com.melnevo.core.index.IndexLayer;
import com.melnevo.core.runtime.api.scheduling.ISchedulerCommunicator;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** The maintenance jobs of this process waiting for a worker, oldest first. */
public class MaintenanceJobQueue implements ISchedulerCommunicator {

	/** The single instance. */
	public static final MaintenanceJobQueue INSTANCE = new MaintenanceJobQueue();

	/** A queued job: the trigger, what it is for and the data it runs on. */
	public record MaintenanceJob(Class<? extends PrivilegedTriggerBase> triggerClass, String description,
			IndexLayer indexLayer) {
	}

	private final BlockingQueue<MaintenanceJob> jobs = new LinkedBlockingQueue<>();

	@Override
	public void scheduleMaintenanceTrigger(Class<? extends PrivilegedTriggerBase> triggerClass, String description,
			IndexLayer indexLayer) {
		jobs.add(new MaintenanceJob(triggerClass, description, indexLayer));
	}

	/** Removes and returns the oldest job, waiting for one if needed. */
	public MaintenanceJob take() throws InterruptedException {
		return jobs.take();
	}
}
