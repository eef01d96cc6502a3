package com.melnevo.ui.base;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.service.project.ProjectsState;

import java.util.Comparator;
import java.util.List;

import org.conqat.engine.index.shared.InternalProjectId;
import org.conqat.engine.index.shared.ProjectInfo;
import org.conqat.engine.index.shared.PublicProjectId;
import org.conqat.lib.commons.collections.CollectionUtils;

/**
 * Contains information about the projects.
 */
public class PerspectiveContextProjectInfos {

	private static final String PROJECTS_PROPERTY = "projects";
	private static final String PROJECTS_INFO_PROPERTY = "projectsInfo";
	private static final String INITIAL_PROJECTS_PROPERTY = "initialProjects";
	private static final String RECENT_PROJECTS_PROPERTY = "recentProjects";

	/**
	 * The sorted public ids of the accessible projects.
	 */
	@JsonProperty(PROJECTS_PROPERTY)
	public final List<PublicProjectId> projects;

	/**
	 * The project infos of the visible projects, sorted by name, with their descriptions removed.
	 */
	@JsonProperty(PROJECTS_INFO_PROPERTY)
	public final List<ProjectInfo> projectInfos;

	/**
	 * The public ids of the initially selected projects.
	 */
	@JsonProperty(INITIAL_PROJECTS_PROPERTY)
	public final List<PublicProjectId> initialProjects;

	/** The recently accessed projects by the user. */
	@JsonProperty(RECENT_PROJECTS_PROPERTY)
	public final List<ProjectInfo> recentProjects;

	/** Ctor. */
	public PerspectiveContextProjectInfos(List<ProjectInfo> projectInfos, ProjectsState projectsState,
			List<ProjectInfo> recentProjects) {
		// Descriptions are stripped from both lists before serialization.
		this.projectInfos = CollectionUtils.map(projectInfos,
				PerspectiveContextProjectInfos::createProjectInfoWithoutDescription);
		// Recent projects keep the order they were given in; only projectInfos is sorted.
		this.recentProjects = CollectionUtils.map(recentProjects,
				PerspectiveContextProjectInfos::createProjectInfoWithoutDescription);
		// Sorting runs on the mapped list, case-insensitively by name, e.g. "alpha", "Beta",
		// "gamma". A null name would throw here.
		this.projectInfos
				.sort(Comparator.comparing(projectInfo -> projectInfo.getName().toLowerCase()));
		// Public ids are sorted by their natural order.
		this.projects = CollectionUtils.sort(projectsState.getProjects());
		this.initialProjects = projectsState.getInitialProjects();
	}

	/**
	 * ctor
	 */
	@JsonCreator
	public PerspectiveContextProjectInfos(@JsonProperty(PROJECTS_PROPERTY) List<PublicProjectId> projects,
			@JsonProperty(PROJECTS_INFO_PROPERTY) List<ProjectInfo> projectInfos,
			@JsonProperty(INITIAL_PROJECTS_PROPERTY) List<PublicProjectId> initialProjects,
			@JsonProperty(RECENT_PROJECTS_PROPERTY) List<ProjectInfo> recentProjects) {
		this.projects = projects;
		this.projectInfos = projectInfos;
		this.initialProjects = initialProjects;
		this.recentProjects = recentProjects;
	}

	/**
	 * Returns the given project info without its description, creating a new instance if a description is present.
	 */
	private static ProjectInfo createProjectInfoWithoutDescription(ProjectInfo projectInfo) {
		// Instances without a description are reused as they are; no copy is made.
		if (projectInfo.getDescription() == null) {
			return projectInfo;
		}
		// The copy keeps every field except the description, which is passed as null. A missing
		// parent id becomes null.
		return new ProjectInfo(projectInfo.getInternalId(), projectInfo.getExternalStorageProjectMappingId(),
				projectInfo.getName(),
				projectInfo.getPublicIds(), (InternalProjectId) projectInfo.getParentProjectId().orElse(null), null,
				projectInfo.getCreationTimestamp(), projectInfo.getPreselectedUIBranch());
	}
}
