package com.melnevo.index.system_info;

import com.melnevo.core.runtime.api.ProcessIdManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** The latest system information of each process of the cluster, keyed {@code <process id>/<fragment name>}. */
public class SystemInfoIndex extends IndexBase {

	/** Constructor. */
	public SystemInfoIndex(IStorageSystem storageSystem) {
		super(storageSystem);
	}

	/** Collects the fragment and stores its values with the time for this process. */
	public void insertFragment(ISystemInfoFragment fragment) throws StorageException {
		Map<String, Object> entry = new LinkedHashMap<>();
		entry.put("timestamp", System.currentTimeMillis());
		entry.putAll(fragment.collect());
		write(ProcessIdManager.getProcessId() + "/" + fragment.getName(), entry);
	}

	/** Removes the entries of the process. */
	public void removeEntries(String processId) throws StorageException {
		removeAll(processId + "/");
	}
}
