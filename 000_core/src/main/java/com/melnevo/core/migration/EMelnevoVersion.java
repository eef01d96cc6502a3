package com.melnevo.core.migration;

/** The Melnevo releases; the constant names give major, minor and patch version. */
public enum EMelnevoVersion {

	/** Release 9.0.0. */
	VERSION_9_0_0,

	/** Release 9.1.0. */
	VERSION_9_1_0,

	/** Release 9.2.0. */
	VERSION_9_2_0;

	/** The release of this code. */
	public static final EMelnevoVersion CURRENT_VERSION = VERSION_9_2_0;

	/** A feature release: major and minor version. */
	public record FeatureRelease(int major, int minor) {

		/** Returns {@code major.minor}. */
		@Override
		public String toString() {
			return major + "." + minor;
		}
	}

	/** Returns the feature release this release belongs to. */
	public FeatureRelease asFeatureRelease() {
		String[] parts = name().split("_");
		return new FeatureRelease(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
	}

	/** Returns {@code major.minor.patch}. */
	@Override
	public String toString() {
		return name().substring("VERSION_".length()).replace('_', '.');
	}
}
