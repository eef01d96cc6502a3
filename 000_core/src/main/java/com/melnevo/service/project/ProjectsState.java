package com.melnevo.service.project;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.conqat.engine.index.shared.PublicProjectId;

/** Public ids of all projects and of those still initial (without analysis data). */
public record ProjectsState(@JsonProperty("projects") List<PublicProjectId> projects,
		@JsonProperty("initialProjects") List<PublicProjectId> initialProjects) {

	/** Returns the ids of all projects. */
	public List<PublicProjectId> getProjects() {
		return projects;
	}

	/** Returns the ids of the projects without analysis data. */
	public List<PublicProjectId> getInitialProjects() {
		return initialProjects;
	}
}
