/*
 * Answers the GET request that starts a UI perspective by assembling user data, project data and
 * instance data into one PerspectiveContext. getPerspectiveContext reads and sanitizes the current
 * user, then builds each part in turn. It calls private helpers for user options, allowed
 * perspectives, the event announcement, password-change ability and the admin contact. Project
 * state is loaded through the parallel task executor. Storage, I/O, execution and interruption
 * failures all propagate to the caller.
 */
package com.melnevo.ui.base;

import com.melnevo.core.authenticate.AuthenticationManager;
import com.melnevo.core.index.IndexLayer;
import com.melnevo.core.option.IOption;
import com.melnevo.core.option.user.UserOptionIndex;
import com.melnevo.core.option.user.UserOptionRegistry;
import com.melnevo.core.options.AdminContactUrlOption;
import com.melnevo.core.user.User;
import com.melnevo.core.user.UserActivityIndex;
import com.melnevo.core.user.UserSatisfactionStatusIndex;
import com.melnevo.core.user.UserUtils;
import com.melnevo.index.event_announcement.EventAnnouncement;
import com.melnevo.index.event_announcement.EventAnnouncementIndex;
import com.melnevo.index.user.UserEventAnnouncementPreferencesIndex;
import com.melnevo.service.base.ApiBase;
import com.melnevo.service.dashboard.ParallelProjectInfoLoadingUtils;
import com.melnevo.service.dashboard.PerspectiveContextUtils;
import com.melnevo.service.framework.authorization.RequiresNoPermission;
import com.melnevo.ui.EMelnevoPerspective;
import com.melnevo.ui.resources.CustomCssService;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.engine.index.shared.ProjectInfo;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.CollectionUtils;

/**
 * Provides basic information about the logged in user, their permissions, the available projects and the Melnevo
 * instance.
 */
@Path("api/context/perspective")
public class PerspectiveContextService extends ApiBase {

	/** The context information for the Melnevo Perspectives. */
	@GET
	@RequiresNoPermission
	@Operation(summary = "Perspective context", description = "Provides basic information about the logged in user, permissions, available projects and the Melnevo instance.")
	public PerspectiveContext getPerspectiveContext() throws StorageException, IOException, ExecutionException, InterruptedException {

		User currentUser = serviceInfo.getUser();
		// Sanitizing happens before the user object goes into userInfo, because the same object is
		// serialized in the response.
		UserUtils.sanitizeUser(currentUser);

		// Decided from the user's satisfaction status and activity records, both opened as global
		// indexes.
		boolean shouldPromptUserForFeedback =
				UserSatisfactionStatusIndex.shouldPromptUserForFeedback(currentUser.getUsername(),
						serviceInfo.getIndexLayer()
								.openGlobalIndex(UserSatisfactionStatusIndex.class),
						serviceInfo.getIndexLayer().openGlobalIndex(UserActivityIndex.class));

		PerspectiveContextUserInfo userInfo =
				new PerspectiveContextUserInfo(currentUser, getUserOptions(currentUser), collectAllowedPerspectives(),
						getPermissions().createPermissionSummary(), getEventAnnouncement(currentUser),
						canChangePassword(currentUser), shouldPromptUserForFeedback);

		// This one visible-project list is passed to the recent-project lookup, the project-state
		// loading and the project infos alike.
		List<ProjectInfo> visibleProjects = getPermissions().getVisibleProjects();
		List<ProjectInfo> recentProjects = PerspectiveContextUtils.getRecentProjectsForUser(serviceInfo, visibleProjects);
		var perspectiveContextProjectInfos = new PerspectiveContextProjectInfos(visibleProjects,
				ParallelProjectInfoLoadingUtils.getProjectsState(visibleProjects, getParallelTaskExecutor(), serviceInfo.getIndexLayer()),
				recentProjects);

		// The admin contact is passed on as read here, without the empty-string conversion done
		// for the login page.
		var melnevoInfo = new PerspectiveContextMelnevoInfo(getAdminContactUrl(), serviceInfo,
				CustomCssService.getCustomCssUrl(),
				serviceInfo.getAiEngineProvider().listAvailableAiEngines());

		return new PerspectiveContext(userInfo, perspectiveContextProjectInfos, melnevoInfo);
	}

	/**
	 * Resolves the user's authenticator to a registered name, then asks that authenticator whether
	 * password changes are allowed.
	 */
	private static boolean canChangePassword(User user) {
		String authName = AuthenticationManager.getAuthenticatorName(user.getAuthenticator());
		AuthenticationManager authManager = AuthenticationManager.getInstance();
		return authManager.getAuthenticator(authName).allowsPasswordChanges();
	}

	private @Nullable EventAnnouncement getEventAnnouncement(User currentUser) throws StorageException {
		IndexLayer indexLayer = serviceInfo.getIndexLayer();
		EventAnnouncementIndex eventAnnouncementIndex =
				indexLayer.openGlobalIndex(EventAnnouncementIndex.class);
		// Event ids the user has chosen to hide, looked up by username.
		Set<String> hiddenByUser = indexLayer.openGlobalIndex(UserEventAnnouncementPreferencesIndex.class)
						.getHiddenEventsForUser(currentUser.getUsername());

		// Returns the first current event whose eventId the user has not hidden, in
		// getCurrentEvents order. It returns null when there are no events or all of them are
		// hidden.
		return eventAnnouncementIndex.getCurrentEvents().stream()
				.filter(event -> !hiddenByUser.contains(event.eventId()))
				.findFirst().orElse(null);
	}

	private String getAdminContactUrl() throws StorageException {
		return AdminContactUrlOption.getAdministratorContactInformation(
				serviceInfo.getGlobalStorageSystem());
	}

	private Map<String, IOption> getUserOptions(User currentUser) throws StorageException {
		// Options are looked up by username in the global user option index.
		UserOptionIndex userOptionIndex = serviceInfo.getGlobalStorageSystem().openGlobalIndex(UserOptionIndex.class);
		return UserOptionRegistry.getInstance().getOptions(currentUser.getUsername(), userOptionIndex);
	}

	private List<EMelnevoPerspective> collectAllowedPerspectives() throws StorageException {
		// filterWithException lets the predicate throw StorageException. A perspective is kept
		// when it is user-visible under the current permissions.
		return CollectionUtils.filterWithException(Arrays.asList(EMelnevoPerspective.values()),
				perspective -> perspective.isUserVisible(serviceInfo.getPermissions()));
	}
}
