package com.melnevo.index.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

import eu.cqse.check.framework.core.registry.CheckRegistry;

import java.util.List;

import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.index.schema.GlobalStorageSystem;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** Creates the analysis profiles every instance starts with. */
public class AnalysisProfileUtils {

	private static final String DEFAULT_PROFILE_NAME = "Melnevo Default";

	/** An analysis profile: its name and the checks it runs. */
	public record AnalysisProfile(@JsonProperty("name") String name, @JsonProperty("checks") List<String> checks) {
	}

	/** The analysis profiles by name. */
	public static class AnalysisProfileIndex extends IndexBase {

		/** Constructor. */
		public AnalysisProfileIndex(IStorageSystem storageSystem) {
			super(storageSystem);
		}

		private void createDefaultIfEmpty() throws StorageException {
			if (readAll("", AnalysisProfile.class).isEmpty()) {
				write(DEFAULT_PROFILE_NAME,
						new AnalysisProfile(DEFAULT_PROFILE_NAME, CheckRegistry.getInstance().getCheckNames()));
			}
		}
	}

	/** Stores the default profile, running every registered check, unless there is a profile. */
	public static void createDefaultAnalysisProfiles(GlobalStorageSystem globalStorageSystem)
			throws StorageException {
		globalStorageSystem.openGlobalIndex(AnalysisProfileIndex.class).createDefaultIfEmpty();
	}
}
