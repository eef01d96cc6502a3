/*
 * Serves an optional custom.css from the installation's config files to callers who are not logged
 * in, and builds a URL for it. Because responses may be cached for a year, the URL carries a
 * checksum of the file's content, so the URL changes when the content does.
 */
package com.melnevo.ui.resources;

import com.melnevo.commons.MelnevoInstallationUtils;
import com.melnevo.service.framework.authentication.RequiresNoLogin;
import com.melnevo.service.framework.cache.Cache;

import io.swagger.v3.oas.annotations.Hidden;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;

import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import org.conqat.lib.commons.filesystem.FileSystemUtils;

/**
 * Service for retrieving custom.css.
 */
@Hidden
@Path(CustomCssService.CUSTOM_CSS_FILE)
public class CustomCssService {

	public static final String CUSTOM_CSS_FILE = "custom.css";

	/**
	 * 3600 * 24 * 365 = 31,536,000 seconds.
	 */
	@GET
	@RequiresNoLogin
	@Produces("text/css")
	@Cache(maxAge = 3600 * 24 * 365)
	public byte[] getCustomCss() throws IOException {
		// A missing file raises NotFoundException, which JAX-RS maps to a 404.
		return FileSystemUtils.readFileBinary(getCustomCssFile().orElseThrow(NotFoundException::new));
	}

	private static Optional<File> getCustomCssFile() {
		return MelnevoInstallationUtils.locateConfigFile(CUSTOM_CSS_FILE);
	}

	public static String getCustomCssUrl() throws IOException {
		Optional<File> cssFile = getCustomCssFile();
		if (cssFile.isEmpty()) {
			// Callers get null instead of a URL when no file exists.
			return null;
		}
		byte[] bytes = FileSystemUtils.readFileBinary(cssFile.get());
		// Checksum of the content makes the URL change whenever the file changes
		Checksum checksum = new Adler32();
		checksum.update(bytes, 0, bytes.length);
		// The hex value has no leading zeros.
		return CUSTOM_CSS_FILE + "?" + Long.toHexString(checksum.getValue());
	}
}
