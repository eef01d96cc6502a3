/*
 * Reads and stores per-user avatar images. On GET, two fixed names get a bundled SVG. Unknown
 * users get a generated SVG default, which is cached in AvatarIndex under the given name. Known
 * users get their stored image at the requested size, or else a default keyed by their full name.
 * On PUT, after a permission check, the upload is read, small images are scaled up, and the
 * original plus one JPEG per thumbnail size is stored. The xxhash64 of the stored original is then
 * saved in the user record as the avatar hash.
 */
package com.melnevo.ui.user.avatar;

import com.melnevo.core.permissions.roles.EBasicPermission;
import com.melnevo.core.permissions.roles.EBasicPermissionScope;
import com.melnevo.core.user.User;
import com.melnevo.core.user.UserIndex;
import com.melnevo.core.utils.XXHashUtils;
import com.melnevo.index.helper.ImageUtil;
import com.melnevo.index.user.AvatarIndex;
import com.melnevo.index.user.EAvatarSize;
import com.melnevo.service.base.ApiBase;
import com.melnevo.service.framework.authorization.RequiresNoPermission;
import com.melnevo.service.framework.cache.Cache;
import com.melnevo.service.framework.versioning.PublicApi;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.InternalServerErrorException;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.enums.EnumUtils;
import org.conqat.lib.commons.filesystem.FileSystemUtils;
import org.conqat.lib.commons.resources.Resource;
import org.conqat.lib.commons.resources.ResourceException;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.imgscalr.Scalr;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * <ac:plantuml source="plantuml/Architecture.puml" id="UsersApi" />
 *
 * Service for specified User Avatar images.
 */
@Path("api/users/{user}/avatar")
@PublicApi(since = "9.0")
public class UserAvatarService extends ApiBase {

	private static final String USER_PATH_PARAMETER = "user";

	/**
	 * The very short cache lifetime relies on clients changing the avatar-hash parameter when the
	 * image changes. The hash itself is not checked here.
	 */
	@GET
	@RequiresNoPermission
	@Operation(summary = "Get user avatar image", description = "Returns the image file that serves as the avatar for "
			+ "the user in the first path parameter.", tags = { "Avatars", "Users" })
	@Cache(maxAge = 1)
	@Produces("image/*")
	public Response getUserAvatar(@PathParam(USER_PATH_PARAMETER) String username,
			@Parameter(description = "Controls the least size of the image.", required = true)
			@QueryParam("size") String avatarSize,
			@Parameter(description = "Hash of the avatar to improve caching. Can be set to "
					+ "an arbitrary string but should change when the image has been updated.", required = true)
			@QueryParam("avatar-hash") String avatarHash) throws StorageException {
		// These two names return before any index is opened, whatever their size parameter.
		if (isMelnevoUser(username)) {
			return Response.ok(readMelnevoImportAvatar()).type("image/svg+xml").build();
		}
		AvatarIndex avatarIndex = openGlobalIndex(AvatarIndex.class);
		UserIndex userIndex = openGlobalIndex(UserIndex.class);

		// The size parameter is only parsed for known users, so an invalid size for an unknown
		// user still returns the default SVG.
		User user = userIndex.getUser(username);
		if (user == null) {
			// unknown user
			return getOrCreateDefaultAvatar(username, avatarIndex);
		} else {
			return getImage(avatarIndex, username, user, getAvatarSize(avatarSize));
		}
	}

	/**
	 * Matching is exact and case-sensitive.
	 */
	private static boolean isMelnevoUser(String username) {
		return "Melnevo import".equals(username) || "Melnevo".equals(username);
	}

	@PUT
	@RequiresNoPermission(description = "Users can change their own avatar only but admin users can change someone else's avatar")
	@Operation(summary = "Update user avatar image", description = "Uploads the image file given in the multipart "
			+ "called 'avatar' as the avatar of the user in the first path parameter.", tags = { "Avatars", "Users" })
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public void updateUserAvatar(@PathParam(USER_PATH_PARAMETER) String username,
			@Parameter(description = "User avatar image")
			@FormDataParam("avatar") InputStream uploadedImageInputStream) throws StorageException {
		// Changing your own avatar needs no permission. Changing another user's avatar needs EDIT
		// on that user in the USERS scope.
		if (!getUser().getUsername().equals(username)) {
			getPermissions().checkBasicPermission(EBasicPermissionScope.USERS, username, EBasicPermission.EDIT);
		}
		byte[] avatarPicture;
		try {
			avatarPicture = FileSystemUtils.readStreamBinary(uploadedImageInputStream);
		} catch (IOException ex) {
			throw new InternalServerErrorException("Could not read uploaded image file", ex);
		}
		// An empty upload is rejected with 400 before any index is touched.
		if (avatarPicture.length == 0) {
			throw new BadRequestException("No valid image file upload given");
		}
        AvatarIndex avatarIndex = openGlobalIndex(AvatarIndex.class);
        try {
            updateThumbnail(username, avatarIndex, avatarPicture);
        } catch (IOException e) {
            throw new InternalServerErrorException("Unable to generate avatar thumbnails.", e);
        }
        // The hash is computed from the original as stored, which is re-encoded JPEG when the
        // upload was scaled up, not from the raw upload.
        updateUserAvatarHash(username, avatarIndex.getImage(username, EAvatarSize.ORIGINAL));
    }

    /**
     * Updates the image in the database for the given user.
     */
    @VisibleForTesting
    static void updateThumbnail(String username, AvatarIndex avatarIndex,
                                byte[] avatarPicture) throws IOException, StorageException {
		changeImage(avatarPicture, avatarIndex, username);
    }

	/**
	 * Images with both sides at least MAX_SIZE are stored exactly as uploaded. Smaller ones are
	 * upscaled and re-encoded as JPEG before storing.
	 */
	private static void changeImage(byte[] originalImage, AvatarIndex index, String username)
			throws IOException, StorageException {
		BufferedImage image = ImageUtil.createBufferedImage(originalImage);

		// scale up images if they are too small
		if (image.getWidth() < EAvatarSize.MAX_SIZE || image.getHeight() < EAvatarSize.MAX_SIZE) {
			// The scale factor brings the shorter side up to MAX_SIZE. For example, with MAX_SIZE
			// 200, a 100x50 image gives factor 4 and becomes 400x200. Rounding up keeps both sides
			// from falling below the target.
			double factor = ((double) EAvatarSize.MAX_SIZE) / Math.min(image.getWidth(), image.getHeight());

			image = Scalr.resize(image, (int) Math.ceil(factor * image.getWidth()),
					(int) Math.ceil(factor * image.getHeight()));
			originalImage = ImageUtil.createJpegBytes(image);
		}

		index.putImage(username, EAvatarSize.ORIGINAL, originalImage);

		// Thumbnails are made from the possibly upscaled image, not from the stored bytes.
		regenerateThumbnails(image, index, username);
	}

	/**
	 * A null result from the lookup becomes a 400 that includes the given text.
	 */
	private static EAvatarSize getAvatarSize(String size) throws BadRequestException {
		EAvatarSize result = EnumUtils.valueOfIgnoreCase(EAvatarSize.class, size);
		if (result == null) {
			throw new BadRequestException("Invalid size given: " + size);
		}
		return result;
	}

	private static Response getImage(AvatarIndex avatarIndex, String username, User user, EAvatarSize size)
			throws StorageException {
		byte[] image = avatarIndex.getImage(username, size);
		if (image != null) {
			return Response.ok(image).type("image/*").build();
		}
		// user is known but has no proper avatar.
		return getOrCreateDefaultAvatar(user.getFullName(), avatarIndex);
	}

	/**
	 * The SVG is generated once per name and then reused from the index on later calls.
	 */
	private static Response getOrCreateDefaultAvatar(String username, AvatarIndex avatarIndex)
			throws StorageException {
		byte[] imageBytes = avatarIndex.getDefaultImage(username);

		if (imageBytes == null) {
			// user is unknown or does not have a valid avatar image
			imageBytes = GeneratedAvatarUtils.generateSvgAvatar(username);
			avatarIndex.putDefaultImage(username, imageBytes);
		}

		return Response.ok(imageBytes).type("image/svg+xml").build();
	}

	private static byte[] readMelnevoImportAvatar() {
		// Existence is checked first so a missing file gives its own message, distinct from a read
		// failure.
		if (!Resource.exists(UserAvatarService.class, "melnevo-import-avatar.svg")) {
			throw new InternalServerErrorException("Could not locate default avatar");
		} else {
			try {
				return Resource.of(UserAvatarService.class, "melnevo-import-avatar.svg").getAsByteArray();
			} catch (ResourceException e) {
				throw new InternalServerErrorException("Failed to read default avatar", e);
			}
		}
	}

	/**
	 * Converting to RGB first means every thumbnail can be written as JPEG. Each thumbnail size is
	 * scaled to fit within its target size with the aspect ratio kept, and the ORIGINAL entry is
	 * not touched here.
	 */
	private static void regenerateThumbnails(BufferedImage image, AvatarIndex index, String username)
			throws IOException, StorageException {
		image = ImageUtil.convertToRGB(image);

		for (EAvatarSize size : EAvatarSize.values()) {
			if (size.isThumbnail()) {
				BufferedImage scaledImage = Scalr.resize(image, Scalr.Method.ULTRA_QUALITY, size.getSize());
				index.putImage(username, size, ImageUtil.createJpegBytes(scaledImage));
			}
		}
	}

	private void updateUserAvatarHash(String username, byte[] imageBytes) throws StorageException {
		UserIndex userIndex = openGlobalIndex(UserIndex.class);

		User user = userIndex.getUser(username);
		// Avatars of users missing from the user index are stored without a hash.
		if (user == null) {
			return;
		}

		// Long.toHexString treats the 64-bit value as unsigned and drops leading zeros, so the
		// hash has at most 16 hex digits. A value of 255 gives "ff".
		String hash = Long.toHexString(XXHashUtils.xxhash64(imageBytes));
		user.setAvatarHash(hash);
		// The message broker is passed in along with the saved user.
		userIndex.setUser(user, serviceInfo.getMessageBroker());
	}
}
