/*
 * Checks all projects for analysis data concurrently and sorts their public ids into all projects
 * and projects still without data. One task per project is submitted first so the storage checks
 * overlap, and the results are then collected in list order.
 */
package com.melnevo.service.dashboard;

import com.melnevo.core.index.IndexLayer;
import com.melnevo.service.project.ProjectsState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.conqat.engine.index.shared.ProjectInfo;

/** Loads information on many projects in parallel. */
public class ParallelProjectInfoLoadingUtils {

	/** Returns the public ids of all projects and of those without analysis data yet. */
	public static ProjectsState getProjectsState(List<ProjectInfo> projects, ExecutorService executor,
			IndexLayer indexLayer) throws InterruptedException, ExecutionException {
		List<Future<Boolean>> empty = new ArrayList<>();
		for (ProjectInfo project : projects) {
			empty.add(executor.submit(
					() -> indexLayer.openProjectStorageSystem(project.getInternalId()).listStores().isEmpty()));
		}
		ProjectsState state = new ProjectsState(new ArrayList<>(), new ArrayList<>());
		for (int i = 0; i < projects.size(); i++) {
			state.projects().addAll(projects.get(i).getPublicIds());
			// Future.get blocks until that project's check finishes; a failed check is thrown here
			// as ExecutionException, and no state is returned.
			if (empty.get(i).get()) {
				state.initialProjects().addAll(projects.get(i).getPublicIds());
			}
		}
		return state;
	}
}
