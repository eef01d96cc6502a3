/*
 * Serves the web UI's index.html for every path that does not start with one of the resource or
 * asset prefixes, so all client-side routes receive the same page. getIndexHtml loads the page
 * through WebUiAssetService.getResource and edits it as text before returning it. In UI dev server
 * mode the module entry script is swapped for one loaded from the dev server, with a React Refresh
 * preamble placed before it. The root href of the base tag is then replaced with the request's
 * base URI. The login service reuses getIndexHtml for its page.
 */
package com.melnevo.ui.resources;

import com.melnevo.service.base.ApiBase;
import com.melnevo.service.framework.IMelnevoServiceInfo;
import com.melnevo.service.framework.authorization.RequiresNoPermission;

import io.swagger.v3.oas.annotations.Hidden;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import org.conqat.engine.core.configuration.EFeatureToggle;
import org.conqat.lib.commons.string.StringUtils;

/**
 * <ac:plantuml source="plantuml/Architecture.puml" id="ProvidesStatics" />
 *
 *  GET service for serving the internal Melnevo website.
 */
@Hidden
@Path("{path: (?!(" + WebUiAssetService.RESOURCE_PATHS + "|" + WebUiAssetService.ASSETS_PATH + ")).*}")
public class MelnevoPerspectiveService extends ApiBase {

	/**
	 * Regex group matching all resource and asset path prefixes.
	 */
	public static final String ALL_RESOURCE_PATHS =
			"(" + WebUiAssetService.RESOURCE_PATHS + "|" + WebUiAssetService.ASSETS_PATH + ")";

	/**
	 * getIndexHtml looks for this prefix followed by "/", so only a base href of exactly the root
	 * is rewritten.
	 */
	private static final String BASE_TAG_START = "<base href=\"";

	/**
	 * Must match the script tag in index.html character for character, or the dev-mode replacement
	 * leaves the page unchanged.
	 */
	private static final String INDEX_ENTRYPOINT = "<script type=\"module\" src=\"/src/Index.tsx\"></script>";
	/**
	 * The same entry module, loaded with an absolute address from the dev server.
	 */
	private static final String MODIFIED_INDEX_ENTRYPOINT = "<script type=\"module\" src=\"http://localhost:9090/src/Index.tsx\"></script>";

	// Poor man's injection of the React Refresh Runtime
	private static final String REACT_REFRESH_SCRIPT = "<script type=\"module\">\n" +
			"  import { injectIntoGlobalHook } from \"http://localhost:9090/@react-refresh\";\n" +
			"  injectIntoGlobalHook(window);\n" +
			"  window.$RefreshReg$ = () => {};\n" +
			"  window.$RefreshSig$ = () => (type) => type;\n" +
			"        </script>\n";


	@GET
	@RequiresNoPermission
	@Produces(MediaType.TEXT_HTML)
	public String getPerspectiveHtml() {
		return getIndexHtml(serviceInfo);
	}

	/**
	 * Shared with the login service, which has no request-bound instance of this class and passes
	 * its own serviceInfo.
	 */
	protected static String getIndexHtml(IMelnevoServiceInfo serviceInfo) {
		String indexHtml = StringUtils.bytesToString(WebUiAssetService.getResource("index.html"));
		if (EFeatureToggle.isInUiDevServerMode()) {
			// The refresh preamble comes first so its global hooks exist before the entry module
			// runs.
			indexHtml = indexHtml.replace(INDEX_ENTRYPOINT, REACT_REFRESH_SCRIPT + MODIFIED_INDEX_ENTRYPOINT);
		}
		// point the base URL to the base URI of the request
		indexHtml = indexHtml.replace(BASE_TAG_START + "/",
				BASE_TAG_START + serviceInfo.getRequestBaseUri());

		return indexHtml;
	}
}
