/*
 * Serves the web UI's static files and provides the lookup that the other UI services use for any
 * web resource. getResource first tries the file system when a web app bundle folder is available,
 * then the classpath under META-INF/web/. Asset files and js, map, css or txt files under the
 * resource prefixes are served with a one-year cache lifetime. The prefix constants are also used
 * in the path patterns of the perspective and non-cached resource services, so changing them
 * changes which service answers a path.
 */
package com.melnevo.ui.resources;

import com.melnevo.service.framework.authentication.RequiresNoLogin;
import com.melnevo.service.framework.cache.Cache;
import com.melnevo.service.framework.util.ResponseUtils;
import com.melnevo.ui.EMelnevoPerspective;
import com.melnevo.ui.MelnevoStarter;

import io.swagger.v3.oas.annotations.Hidden;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Optional;

import org.conqat.engine.core.configuration.EFeatureToggle;
import org.conqat.lib.commons.filesystem.FileSystemUtils;
import org.conqat.lib.commons.resources.Resource;

/**
 * <ac:plantuml source="plantuml/Architecture.puml" id="ProvidesStatics" />
 *
 * Serves the static assets and resources of the web UI.
 */
@Hidden
@Path("")
public class WebUiAssetService {

	public static final String ASSETS_PATH = "assets/";
	/**
	 * A plain alternation without a group, so callers wrap it in parentheses. Entries without a
	 * trailing slash match any path starting with that word, for example "favicon-32x32.png".
	 */
	public static final String RESOURCE_PATHS =
			"images/|js-libs/|node_modules/|public/|src/|favicon|safari_pinned_tab_icon|apple-touch-icon|robots";
	private static final String META_INF_WEB = "META-INF/web/";

	/**
	 * Assets get a one-year cache lifetime.
	 */
	@GET
	@Path("{path: " + ASSETS_PATH + "[\\w\\-./~@]*\\.(woff2?|eot|ttf|js|map|svg|ico|png|css|txt|jpe?g|gif)}")
	@RequiresNoLogin
	@Produces(MediaType.WILDCARD)
	@Cache(maxAge = 31536000) // 1 year
	public Response getAssetsFile(@PathParam("path") String path) {
		byte[] content = getResource(path);
		return ResponseUtils.getResponseForAsset(path, content);
	}

	/**
	 * Images and fonts under these prefixes do not match here and are served by
	 * NonCachedResourceService with a shorter lifetime.
	 */
	@GET
	@Path("{path: (" + RESOURCE_PATHS + ")[\\w\\-./~@]*\\.(js|map|css|txt)}")
	@RequiresNoLogin
	@Produces(MediaType.WILDCARD)
	@Cache(maxAge = 31536000) // 1 year
	public Response getCachedResourceFile(@PathParam("path") String path) {
		byte[] content = getResource(path);
		return ResponseUtils.getResponseForAsset(path, content);
	}

	/**
	 * Returns the resource with the given path. Checks if we are in development mode and then loads the resource from
	 * the web app bundle folder, otherwise from the classpath.
	 *
	 * @param fileName the path to the HTML resource.
	 */
	protected static byte[] getResource(String fileName) {

		Optional<byte[]> resourceInDevMode = getResourceInDevMode(fileName);
		if (resourceInDevMode.isPresent()) {
			return resourceInDevMode.get();
		}

		// For example, "index.html" is looked up as "META-INF/web/index.html" through the context
		// class loader.
		String resourcePath = META_INF_WEB + fileName;
		URL resource = Thread.currentThread().getContextClassLoader().getResource(resourcePath);
		if (resource == null) {
			throw new NotFoundException(fileName + " does not exist!");
		}
		return Resource.of(EMelnevoPerspective.class, resourcePath, resource).getAsByteArray();
	}

	/**
	 * An empty result means the caller falls back to the classpath. A present result is the file's
	 * bytes.
	 */
	private static Optional<byte[]> getResourceInDevMode(String fileName) {
		if (EFeatureToggle.isInUiTestServerMode()) {
			// in UI test server mode, resources are always read from the classpath
			return Optional.empty();
		}

		try {
			File webappBundleRoot = MelnevoStarter.getWebAppBundleRoot();

			File publicDir;
			// In dev server mode the bundle root is not checked for null before use here.
			if (EFeatureToggle.isInUiDevServerMode()) {
				publicDir = new File(webappBundleRoot, "public");
			} else {
				if (webappBundleRoot == null) {
					return Optional.empty();
				}
				publicDir = new File(webappBundleRoot, "build/vite");
			}
			// The first location tried is the public folder in dev server mode, or the built
			// output folder otherwise.
			File publicFile = new File(publicDir, fileName);
			if (publicFile.exists()) {
				return Optional.of(FileSystemUtils.readFileBinary(publicFile));
			}

			// Unless dev server mode is switched off, the file is read straight from the bundle
			// root. This applies to index.html, any path outside node_modules, and paths
			// containing fomantic-ui-less. A read failure here becomes a 404, and the classpath is
			// not tried.
			if (!EFeatureToggle.DISABLE_UI_DEV_SERVER_MODE.isEnabled() && (fileName.equals("index.html") || !fileName.startsWith(
					"node_modules") || fileName.contains("fomantic-ui-less"))) {
				return Optional.of(FileSystemUtils.readFileBinary(new File(webappBundleRoot, fileName)));
			}


		} catch (IOException e) {
			throw new NotFoundException(fileName + " does not exist!");
		}

		return Optional.empty();
	}
}
