package com.melnevo.index.system_info;

import com.melnevo.core.index.IndexLayer;
import com.melnevo.core.option.server.ServerOptionIndex;
import com.melnevo.core.options.InstanceIdOption;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.persistence.store.StorageException;

/**
 * Stores the system information of this process every minute: the given fragments, the Java runtime, the instance
 * id, the number of storage systems and the free disk space of the storage directory.
 */
public class SystemInfoCollector {

	private static final Logger LOGGER = LogManager.getLogger();

	private static final long INTERVAL_MILLIS = 60_000;

	private final SystemInfoIndex systemInfoIndex;

	private final List<ISystemInfoFragment> fragments = new ArrayList<>();

	/** Constructor; the storage directory is null when the database is not on the local disk. */
	public SystemInfoCollector(ServerOptionIndex serverOptionIndex, SystemInfoIndex systemInfoIndex,
			IndexLayer indexLayer, File storageDirectory) {
		this.systemInfoIndex = systemInfoIndex;
		fragments.add(new JavaSystemInfoFragment());
		/** The process's instance id, storage systems and disk space. */
		class ProcessInfoFragment implements ISystemInfoFragment {

			@Override
			public Map<String, Object> collect() throws StorageException {
				Map<String, Object> values = new LinkedHashMap<>();
				InstanceIdOption instanceId = serverOptionIndex.getOption(InstanceIdOption.class);
				values.put("instanceId", instanceId == null ? null : instanceId.id);
				values.put("storageSystems", indexLayer.getRawStorageSystemProvider().listStorageSystems().size());
				if (storageDirectory != null) {
					values.put("storageDirectory", storageDirectory.getAbsolutePath());
					values.put("freeDiskSpaceMB", storageDirectory.getUsableSpace() >> 20);
				}
				return values;
			}
		}
		fragments.add(new ProcessInfoFragment());
	}

	/** Adds a fragment to collect. */
	public synchronized SystemInfoCollector insertFragment(ISystemInfoFragment fragment) {
		fragments.add(fragment);
		return this;
	}

	/** Stores all fragments now and then periodically. */
	public void start() throws StorageException {
		storeAll();
		new Timer("System info collection", true).schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					storeAll();
				} catch (StorageException e) {
					LOGGER.error("Cannot store the system information: " + e.getMessage(), e);
				}
			}
		}, INTERVAL_MILLIS, INTERVAL_MILLIS);
	}

	private synchronized void storeAll() throws StorageException {
		for (ISystemInfoFragment fragment : fragments) {
			systemInfoIndex.insertFragment(fragment);
		}
	}
}
