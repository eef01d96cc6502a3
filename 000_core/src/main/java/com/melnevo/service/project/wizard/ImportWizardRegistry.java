package com.melnevo.service.project.wizard;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.conqat.lib.commons.resources.Resource;

/** The sample projects the project import wizard offers: folders or files. */
public class ImportWizardRegistry {

	/** Where a sample project comes from. */
	public enum EProjectType {
		/** Source repository. */
		DEV,
		/** User's home. */
		USER,
		/** Shipped. */
		PUBLIC
	}

	/**
	 * Keys are Path folders or Resource files, hence Object. Registering a key again overwrites
	 * its type, and null keys or types throw.
	 */
	private static final Map<Object, EProjectType> PROJECTS = new ConcurrentHashMap<>();

	/** Registers the sample projects in the folder. */
	public static void registerPath(Path folder, EProjectType type) {
		PROJECTS.put(folder, type);
	}

	/** Registers the sample project files. */
	public static void registerResources(List<Resource> resources, EProjectType type) {
		resources.forEach(resource -> PROJECTS.put(resource, type));
	}

	/** Returns the registered sample project folders and files, each with where it comes from. */
	public static Map<Object, EProjectType> getProjects() {
		// A read-only view, not a copy, so later registrations show through it.
		return Collections.unmodifiableMap(PROJECTS);
	}
}
