/*
 * Collects, anew on each call, the release details, instance name, worker count, database type and
 * project count of this process. It is stored under the default fragment name, the simple class
 * name. The LinkedHashMap keeps the keys in insertion order.
 */
package com.melnevo.index.system_info;

import com.melnevo.core.config.ServerConfiguration;
import com.melnevo.core.index.IndexLayer;
import com.melnevo.core.index.ProjectIndex;
import com.melnevo.index.VersionUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.conqat.engine.persistence.store.StorageException;

/** The Melnevo version, configuration and number of projects of the process. */
public class MelnevoSystemInfoFragment implements ISystemInfoFragment {

	private final ServerConfiguration configuration;

	private final IndexLayer indexLayer;

	/** Constructor. */
	public MelnevoSystemInfoFragment(ServerConfiguration configuration, IndexLayer indexLayer) {
		this.configuration = configuration;
		this.indexLayer = indexLayer;
	}

	@Override
	public Map<String, Object> collect() throws StorageException {
		Map<String, Object> values = new LinkedHashMap<>();
		values.put("version", VersionUtil.readMelnevoVersionDetails());
		values.put("instanceName", configuration.getInstanceName());
		values.put("workers", configuration.getNumWorkers());
		values.put("database", configuration.getDatabaseConfiguration().getDatabaseType());
		// Reads all projects from the global index on every collection; a StorageException
		// propagates to the caller of collect.
		values.put("projects", indexLayer.openGlobalIndex(ProjectIndex.class).getAllProjects().size());
		return values;
	}
}
