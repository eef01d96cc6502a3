/*
 * Serves the static documentation site over HTTP without login. Each file is read from the
 * build/dist folder of a local docs project when one is configured, and otherwise from
 * META-INF/documentation on the classpath. getDocsContent maps the request path to a file name,
 * getResource finds that file, and appendPatchedResource sends it. Before sending, root-relative
 * links in HTML, CSS, JS and manifest.json are rewritten to sit below this service's own URL
 * prefix. A missing file yields the site's 404.html with status 404, or a server error if even
 * that page is absent.
 */
package com.melnevo.ui.documentation;

import com.melnevo.core.rest.MoreMediaTypes;
import com.melnevo.service.base.ApiBase;
import com.melnevo.service.framework.authentication.RequiresNoLogin;
import com.melnevo.service.framework.cache.Cache;
import com.melnevo.service.framework.security.SecuritySettingsUtils;
import com.melnevo.ui.MelnevoStarter;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.InternalServerErrorException;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.File;
import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.conqat.lib.commons.filesystem.FileSystemUtils;
import org.conqat.lib.commons.resources.Resource;
import org.conqat.lib.commons.string.StringUtils;

@Hidden
@Path("documentation")
public class DocumentationService extends ApiBase {

	/** The root directory of the documentation in the build and the installed Melnevo */
	private static final String DOCUMENTATION_DIRECTORY = "documentation/";

	/**
	 * How long the documentation should be cached in the browser (10 hours).
	 */
	private static final int DOCUMENTATION_CACHE_SECONDS = 10 * 60 * 60;

	/**
	 * Matches absolute URLs that need the location prefix. Also matches
	 * {@code \"base\":\"/"}.
	 */
	private static final Pattern HREF_SRC_OR_BASE = Pattern.compile("( (href|src)=[\"']|\\\\\"base\\\\\":\\\\\")/");

	/**
	 * Classpath root that getResource falls back to when no docs project folder is available or
	 * the file is not in it.
	 */
	private static final String META_INF_DOCUMENTATION = "/META-INF/" + DOCUMENTATION_DIRECTORY;

	@Operation(summary = "Browse the Melnevo documentation")
	@GET
	@RequiresNoLogin
	@Path("{path: .*}")
	@Cache(maxAge = DOCUMENTATION_CACHE_SECONDS)
	public Response getDocsContent(@PathParam("path") String path) throws NoSuchAlgorithmException {
		// A path whose last segment is empty, such as "guide/" or the root, serves that folder's
		// index.html.
		if ("".equals(StringUtils.getLastPart(path, '/'))) {
			path += "index.html";
		} else if (getResource(path + "/index.html").isPresent()) {
			// A folder named without its trailing slash, e.g. "guide" with guide/index.html
			// present, is redirected to "guide/" so the browser resolves the page's relative links
			// against the folder.
			return Response.temporaryRedirect(createRedirectUri(DOCUMENTATION_DIRECTORY + path + '/')).build();
		} else if (getResource(path + ".html").isPresent()) {
			// Extension-less page links, e.g. "intro" when intro.html exists, are served from the
			// .html file.
			path += ".html";
		}

		Optional<Resource> resource = getResource(path);
		if (resource.isPresent()) {
			return appendPatchedResource(Response.ok(), resource.get());
		}

		Optional<Resource> resource404 = getResource("404.html");
		if (resource404.isPresent()) {
			return appendPatchedResource(Response.status(Response.Status.NOT_FOUND), resource404.get());
		}

		throw new InternalServerErrorException("Could not find documentation at expected location!");
	}

	private Optional<Resource> getResource(String path) {
		File docsRoot = MelnevoStarter.getDocsProjectRoot();
		if (docsRoot != null) {
			try {
				File distDirectory = new File(docsRoot, "build/dist");
				File file = new File(distDirectory, path);
				// The normalized-path check keeps a request such as "../x" from reading outside
				// build/dist; such a path falls through to the classpath lookup instead.
				if (file.isFile() && file.toPath().normalize().startsWith(distDirectory.toPath().normalize())) {
					return Optional.of(Resource.of(getClass(), path, file.toURI().toURL()));
				}
			} catch (MalformedURLException ignore) {
				// intentionally ignored
			}
		}
		return Resource.asOptional(getClass(), META_INF_DOCUMENTATION + path);
	}

	private Response appendPatchedResource(Response.ResponseBuilder builder, Resource resource)
			throws NoSuchAlgorithmException {
		String extension = FileSystemUtils.getFileExtension(resource.getName());
		// Extensions missing from the table are sent with the wildcard media type.
		MediaType mediaType = MoreMediaTypes.EXTENSIONS.getOrDefault(extension, MediaType.WILDCARD_TYPE);
		if (!needsToBePatched(resource)) {
			return builder.entity(resource.getAsByteArray()).type(mediaType).build();
		}

		String content = resource.getContentAsRawString();
		// Every link that began with "/" is rewritten to start with this prefix instead.
		String location = getLocationPrefix();
		if (resource.hasExtension("html")) {
			// Example: with a prefix of "/x/documentation/", the text  src="/assets/a.js" becomes
			// src="/x/documentation/assets/a.js"; quoteReplacement keeps any $ or backslash in the
			// prefix literal.
			content = HREF_SRC_OR_BASE.matcher(content).replaceAll("$1" + Matcher.quoteReplacement(location));
			// DOTALL lets a script span several lines, and the lazy group stops at the first
			// closing tag. Each inline body is passed to SecuritySettingsUtils.allowScript on this
			// response, and allowUnsafeEval is then added once for the whole page.
			Matcher matcher = Pattern.compile("<script\\b[^>]*>(.*?)</script>", Pattern.DOTALL).matcher(content);
			while (matcher.find()) {
				String script = matcher.group(1);
				SecuritySettingsUtils.allowScript(builder, script);
			}
			SecuritySettingsUtils.allowUnsafeEval(builder);

			return builder.entity(StringUtils.stringToBytes(content)).type(mediaType).build();
		}
		if (resource.hasExtension("css")) {
			// The lookahead leaves "assets" in place, so "url(/assets/f.woff)" gets the prefix
			// while other root URLs in CSS stay unchanged.
			content = content.replaceAll("(url\\()/(?=assets)", "$1" + Matcher.quoteReplacement(location));
		} else if (resource.hasExtension("js")) {
			content = content.replace("=\"/", "=\"" + location);
			content = content.replace("link:\"/", "link:\"" + location);
			// Only in files whose name contains "@localSearch" are values of numeric keys, like
			// "12":"/page", prefixed as well.
			if (resource.getName().contains("@localSearch")) {
				content = content.replaceAll("(\"\\d+\":\")/", "$1" + Matcher.quoteReplacement(location));
			}
			content = content.replace("return\"/", "return\"" + location);
		} else if (resource.getName().equals("manifest.json")) {
			content = content.replace("\"src\": \"/", "\"src\": \"" + location);
		}

		return builder.entity(StringUtils.stringToBytes(content)).type(mediaType).build();
	}

	private String getLocationPrefix() {
		return createRedirectUri(DOCUMENTATION_DIRECTORY).getPath();
	}

	private static boolean needsToBePatched(Resource resource) {
		// Must cover the same file types that appendPatchedResource rewrites; any other file, such
		// as an image, is sent byte for byte.
		return resource.hasExtension("html", "css", "js") || resource.getName().equals("manifest.json");
	}

}
