package com.melnevo.service.dashboard;

import com.melnevo.service.framework.IMelnevoServiceInfo;

import java.io.IOException;
import java.util.List;
import java.util.stream.Stream;

import org.conqat.engine.commons.util.JsonUtils;
import org.conqat.engine.index.shared.ProjectInfo;
import org.conqat.engine.persistence.store.StorageException;

/** Helpers for the perspective context. */
public class PerspectiveContextUtils {

	/** Global store: username to JSON array of the internal ids of recent projects, newest first. */
	public static final String RECENT_PROJECTS_STORE = "RecentProjects";

	/** Returns the visible projects the user opened recently, most recent first. */
	public static List<ProjectInfo> getRecentProjectsForUser(IMelnevoServiceInfo serviceInfo,
			List<ProjectInfo> visibleProjects) throws StorageException, IOException {
		byte[] ids = serviceInfo.getIndexLayer().openRawGlobalStorageSystem().get(RECENT_PROJECTS_STORE,
				serviceInfo.getUser().getUsername());
		return Stream.of(ids == null ? new String[0] : JsonUtils.getObjectMapper().readValue(ids, String[].class))
				.flatMap(id -> visibleProjects.stream().filter(project -> project.getInternalId().toString().equals(id)))
				.toList();
	}
}
