package com.melnevo.service.framework.versioning;

/** Tells whether the legacy (unversioned, deprecated) API was used. */
public interface ILegacyUsageDataProvider {

	/** Returns whether a legacy service was used since the start. */
	boolean wasLegacyServiceUsed();

	/** The implementation: a flag of this process. */
	class LegacyUsageData implements ILegacyUsageDataProvider {

		private static volatile boolean used;

		/** Records that a legacy service was used. */
		public static void markLegacyServiceUsed() {
			used = true;
		}

		@Override
		public boolean wasLegacyServiceUsed() {
			return used;
		}
	}
}
