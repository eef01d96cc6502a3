/*
 * Runs maintenance jobs in this process. A given number of daemon worker threads take jobs from
 * the shared MaintenanceJobQueue, and a daemon timer adds the periodic jobs to that same queue
 * whenever the registry reports them due. Each job's trigger class is created through its
 * no-argument constructor and run on the job's index layer while the worker holds the lock named
 * after that class. Workers and timer are started only by runEmbedded, and nothing here stops
 * them.
 */
package com.melnevo.core.runtime.impl.worker;

import com.melnevo.core.analysis.trigger.PrivilegedTriggerBase;
import com.melnevo.core.config.InstanceConfiguration;
import com.melnevo.core.index.IndexLayer;
import com.melnevo.core.runtime.impl.scheduling.MaintenanceJobQueue;
import com.melnevo.core.runtime.impl.scheduling.MaintenanceJobQueue.MaintenanceJob;
import com.melnevo.core.runtime.impl.scheduling.PeriodicMaintenanceJobRegistry;

import java.time.ZonedDateTime;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.persistence.distribution.ILockProvider;

/**
 * The workers of this process: threads that run the queued maintenance jobs, each under the cluster lock of its
 * trigger class, and a timer that queues the periodic jobs when due.
 */
public class WorkerCluster {

	private static final Logger LOGGER = LogManager.getLogger();

	private final int workers;

	private final String name;

	/** Constructor. */
	public WorkerCluster(int workers, InstanceConfiguration configuration, String processId) {
		this.workers = workers;
		// The name goes into the thread names: instance "prod" and process "host-42" give "Worker
		// 1 of prod host-42", while without an instance name only the process id is used.
		this.name = configuration.getInstanceName() == null ? processId
				: configuration.getInstanceName() + " " + processId;
	}

	/** Starts the workers and the periodic jobs on the index layer. */
	public void runEmbedded(IndexLayer indexLayer, ILockProvider lockProvider) {
		for (int i = 1; i <= workers; i++) {
			Thread thread = new Thread(() -> work(lockProvider), "Worker " + i + " of " + name);
			thread.setDaemon(true);
			thread.start();
		}
		// The first check runs 60 seconds after start and then every 60 seconds.
		new Timer("Periodic jobs of " + name, true).schedule(new TimerTask() {
			private ZonedDateTime lastRun = ZonedDateTime.now();

			@Override
			public void run() {
				ZonedDateTime now = ZonedDateTime.now();
				PeriodicMaintenanceJobRegistry.getInstance().getDueTriggers(lastRun, now)
						.forEach(trigger -> MaintenanceJobQueue.INSTANCE.scheduleMaintenanceTrigger(trigger,
								"Periodic " + trigger.getSimpleName(), indexLayer));
				// Moving lastRun to this run's time makes each check cover the span since the
				// previous one, so a cron time such as 3:00 falls into exactly one span and is
				// queued once.
				lastRun = now;
			}
		}, 60_000, 60_000);
		LOGGER.info("Started {} workers of {}", workers, name);
	}

	private static void work(ILockProvider lockProvider) {
		while (true) {
			MaintenanceJob job;
			try {
				job = MaintenanceJobQueue.INSTANCE.take();
			} catch (InterruptedException e) {
				// An interrupt while waiting for a job ends this worker.
				return;
			}
			// Jobs of the same trigger class wait for each other on this lock, while jobs of
			// different classes can run on different workers at once.
			Lock lock = lockProvider.getLock("maintenance-trigger/" + job.triggerClass().getName());
			lock.lock();
			try {
				LOGGER.info("Running maintenance job: " + job.description());
				job.triggerClass().getConstructor().newInstance().run(job.indexLayer());
			} catch (Exception e) {
				LOGGER.error("Maintenance job failed: " + job.description() + ": " + e.getMessage(), e);
			} finally {
				lock.unlock();
			}
		}
	}
}
