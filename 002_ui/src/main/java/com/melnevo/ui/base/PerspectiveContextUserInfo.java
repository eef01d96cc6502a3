package com.melnevo.ui.base;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.core.option.IOption;
import com.melnevo.core.permissions.PermissionSummary;
import com.melnevo.core.user.User;
import com.melnevo.index.event_announcement.EventAnnouncement;
import com.melnevo.ui.EMelnevoPerspective;

import java.util.List;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Contains information about the current user.
 */
public class PerspectiveContextUserInfo {

	/** See: {@link IServiceInfo#getUser()} */
	@JsonProperty("currentUser")
	public final User currentUser;

	/** See: {@link PermissionSummary#isAdmin()} */
	@JsonProperty("isAdmin")
	public final boolean isAdmin;

	/** All user options with values the {@link #currentUser} has. */
	@JsonProperty("userOptions")
	public final Map<String, IOption> userOptions;

	/** See: {@link IServiceInfo#getPermissions()} */
	@JsonProperty("permissionSummary")
	public final PermissionSummary permissionSummary;

	/** See: {@link EMelnevoPerspective#isUserVisible(IPermissionManager)} */
	@JsonProperty("allowedPerspectives")
	public final List<EMelnevoPerspective> allowedPerspectives;

	/**
	 * Special news item to be shown, if any.
	 */
	@JsonProperty("eventAnnouncement")
	public final @Nullable EventAnnouncement eventAnnouncement;

	/** Whether the authenticator of the user allows password changes. */
	@JsonProperty("canChangePassword")
	private final boolean canChangePassword;

	/** Whether we should ask the user for satisfaction feedback. */
	@JsonProperty("promptForUserSatisfactionFeedback")
	private final boolean promptForUserSatisfactionFeedback;

	/**
	 * ctor.
	 */
	public PerspectiveContextUserInfo(User currentUser, Map<String, IOption> userOptions,
			List<EMelnevoPerspective> allowedPerspectives, PermissionSummary permissionSummary, @Nullable EventAnnouncement eventAnnouncement,
			boolean canChangePassword, boolean promptForUserSatisfactionFeedback) {
		// All values are stored as given; none are copied or checked for null.
		this.currentUser = currentUser;
		this.userOptions = userOptions;
		this.allowedPerspectives = allowedPerspectives;
		this.permissionSummary = permissionSummary;
		// Taken from the summary, so isAdmin always matches permissionSummary.
		this.isAdmin = permissionSummary.isAdmin();
		// Null when there is no announcement to show.
		this.eventAnnouncement = eventAnnouncement;
		// These two fields are private, but @JsonProperty still makes Jackson serialize them.
		this.canChangePassword = canChangePassword;
		this.promptForUserSatisfactionFeedback = promptForUserSatisfactionFeedback;
	}

}
