package com.melnevo.core.index;

import java.util.ArrayList;
import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.engine.index.shared.IProjectId;
import org.conqat.engine.index.shared.InternalProjectId;
import org.conqat.engine.index.shared.ProjectInfo;
import org.conqat.engine.index.shared.PublicProjectId;
import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** The projects under {@code internal/<id>}; each public id under {@code public/<id>} names its internal id. */
public class ProjectIndex extends IndexBase {

	/** Constructor. */
	public ProjectIndex(IStorageSystem storageSystem) {
		super(storageSystem);
	}

	/** Stores or replaces the project. */
	public void putProject(ProjectInfo info) throws StorageException {
		removeProject(info.getInternalId());
		write("internal/" + info.getInternalId(), info);
		for (PublicProjectId publicId : info.getPublicIds()) {
			write("public/" + publicId, info.getInternalId());
		}
	}

	/** Removes the project, if present. */
	public void removeProject(InternalProjectId projectId) throws StorageException {
		ProjectInfo info = getProject(projectId);
		if (info != null) {
			for (PublicProjectId publicId : info.getPublicIds()) {
				remove("public/" + publicId);
			}
			remove("internal/" + projectId);
		}
	}

	/** Returns the project by internal or public id, or null. */
	public @Nullable ProjectInfo getProject(IProjectId projectId) throws StorageException {
		if (projectId instanceof PublicProjectId) {
			InternalProjectId internalId = read("public/" + projectId, InternalProjectId.class);
			return internalId == null ? null : getProject(internalId);
		}
		return read("internal/" + projectId, ProjectInfo.class);
	}

	/** Returns all projects. */
	public List<ProjectInfo> getAllProjects() throws StorageException {
		return new ArrayList<>(readAll("internal/", ProjectInfo.class).values());
	}
}
