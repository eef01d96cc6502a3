package com.melnevo.ui.resources;

import com.melnevo.service.framework.authentication.RequiresNoLogin;
import com.melnevo.service.framework.cache.Cache;
import com.melnevo.service.framework.util.ResponseUtils;

import io.swagger.v3.oas.annotations.Hidden;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * <ac:plantuml source="plantuml/Architecture.puml" id="ProvidesStatics" />
 *
 * Very similar to {@link WebUiAssetService} but this one serves images and fonts with a much shorter cache lifetime.
 */
@Hidden
@Path("{fileName: (" + WebUiAssetService.RESOURCE_PATHS + ")[\\w\\-./~@]*\\.(woff2?|eot|ttf|svg|ico|png|jpe?g|gif)}")
public class NonCachedResourceService {

	/**
	 * The path pattern accepts only image and font extensions under RESOURCE_PATHS.
	 * getCachedResourceFile accepts only js, map, css and txt there, so the two never match the
	 * same path. Its maxAge of 60000 is far below the 31536000 used there.
	 */
	@GET
	@RequiresNoLogin
	@Produces(MediaType.WILDCARD)
	@Cache(maxAge = 60 * 1000)
	public Response getFile(@PathParam("fileName") String fileName) {
		byte[] resource = WebUiAssetService.getResource(fileName);
		return ResponseUtils.getResponseForAsset(fileName, resource);
	}
}
