package com.melnevo.ui.base;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class collects all information necessary for a user when initially launching a perspective into a single object.
 * For example this includes information about logged-in user, their permissions, assigned projects and the Melnevo
 * instance.
 * <p>
 * Additionally, {@link EventAnnouncement}s to be shown to the user are delivered here.
 */
public class PerspectiveContext {

	/**
	 * See: {@link PerspectiveContextUserInfo}
	 */
	@JsonProperty("userInfo")
	public final PerspectiveContextUserInfo userInfo;

	/** See: {@link PerspectiveContextProjectInfos} */
	@JsonProperty("projectsInfo")
	public final PerspectiveContextProjectInfos projectsInfo;

	/** See: {@link PerspectiveContextMelnevoInfo} */
	@JsonProperty("melnevoInfo")
	public final PerspectiveContextMelnevoInfo melnevoInfo;

	/** Ctor. */
	public PerspectiveContext(PerspectiveContextUserInfo userInfo, PerspectiveContextProjectInfos projectsInfo,
			PerspectiveContextMelnevoInfo melnevoInfo) {
		// The three parts are stored as given and serialized together as one JSON object.
		this.userInfo = userInfo;
		this.projectsInfo = projectsInfo;
		this.melnevoInfo = melnevoInfo;
	}

}
