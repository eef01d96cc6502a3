package com.melnevo.core.runtime.api.scheduling;

import com.melnevo.core.analysis.trigger.PrivilegedTriggerBase;
import com.melnevo.core.index.IndexLayer;
import com.melnevo.core.runtime.impl.scheduling.MaintenanceJobQueue;

/** Hands jobs to the workers. */
public interface ISchedulerCommunicator {

	/** Returns the communicator. */
	static ISchedulerCommunicator getInstance() {
		return MaintenanceJobQueue.INSTANCE;
	}

	/** Queues the maintenance job on the index layer for the next free worker. */
	void scheduleMaintenanceTrigger(Class<? extends PrivilegedTriggerBase> triggerClass, String description,
			IndexLayer indexLayer);
}
