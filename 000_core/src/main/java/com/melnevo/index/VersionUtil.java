package com.melnevo.index;

import com.melnevo.core.migration.EMelnevoVersion;

import org.conqat.lib.commons.resources.Resource;

/** Describes the running Melnevo version. */
public class VersionUtil {

	/** Optional resource with the build details (e.g. commit and date), written by a release build. */
	private static final String BUILD_DETAILS_RESOURCE = "build-details.txt";

	/** Returns the current version, followed by the build details in parentheses if the build provides them. */
	public static String readMelnevoVersionDetails() {
		String version = EMelnevoVersion.CURRENT_VERSION.toString();
		return Resource.asOptional(VersionUtil.class, BUILD_DETAILS_RESOURCE)
				.map(resource -> resource.getContentAsRawString().strip()).filter(details -> !details.isEmpty())
				.map(details -> version + " (" + details + ")").orElse(version);
	}
}
