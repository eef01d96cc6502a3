package com.melnevo.core.authenticate.github;

import com.melnevo.core.option.server.ServerOptionIndex;
import com.melnevo.core.option.server.ServerOptionRegistry;

import java.util.List;

import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.CollectionUtils;

/** Access to the configured GitHub apps. */
public class GitHubAppUtils {

	/** Returns the GitHub apps of the admin settings and the stored ones. */
	public static List<GitHubApplicationDescription> loadAllConfiguredApplications(ServerOptionIndex index)
			throws StorageException {
		return CollectionUtils.map(ServerOptionRegistry.getServerMultiOptionAll(GitHubApplicationDescription.OPTION_ID,
				index).values(), GitHubApplicationDescription.class::cast);
	}
}
