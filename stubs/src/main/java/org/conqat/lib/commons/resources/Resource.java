/* Small replacement of the maker's library org.conqat.lib.commons (not its code): only the members Melnevo calls. */
package org.conqat.lib.commons.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.conqat.lib.commons.filesystem.FileSystemUtils;

/** A resource on the class path (or at a given URL). */
public class Resource {

	/** The path, as given. */
	private final String path;

	/** The location of the content. */
	private final URL url;

	private Resource(String path, URL url) {
		this.path = path;
		this.url = url;
	}

	/**
	 * Returns the resource at the path, relative to the class's package or absolute with a leading slash.
	 *
	 * @throws ResourceException
	 *             if it does not exist.
	 */
	public static Resource of(Class<?> contextClass, String path) {
		return asOptional(contextClass, path)
				.orElseThrow(() -> new ResourceException("Resource not found: " + path, null));
	}

	/** Returns the resource with the given path whose content is at the URL. */
	public static Resource of(Class<?> contextClass, String path, URL url) {
		return new Resource(path, url);
	}

	/** Returns the resource at the path, or empty if it does not exist. */
	public static Optional<Resource> asOptional(Class<?> contextClass, String path) {
		return Optional.ofNullable(contextClass.getResource(path)).map(url -> new Resource(path, url));
	}

	/** Returns whether the resource at the path exists. */
	public static boolean exists(Class<?> contextClass, String path) {
		return contextClass.getResource(path) != null;
	}

	/** Returns the content. */
	public byte[] getAsByteArray() {
		try (InputStream stream = getAsStream()) {
			return FileSystemUtils.readStreamBinary(stream);
		} catch (IOException e) {
			throw new ResourceException("Could not read resource " + path, e);
		}
	}

	/** Opens the content; the caller closes the stream. */
	public InputStream getAsStream() {
		try {
			return url.openStream();
		} catch (IOException e) {
			throw new ResourceException("Could not open resource " + path, e);
		}
	}

	/** Returns the content as UTF-8 text. */
	public String getContentAsRawString() {
		return new String(getAsByteArray(), StandardCharsets.UTF_8);
	}

	/** Returns the last segment of the path. */
	public String getName() {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Returns whether the name ends with one of the extensions (without dot, ignoring case). */
	public boolean hasExtension(String... extensions) {
		String name = getName().toLowerCase();
		for (String extension : extensions) {
			if (name.endsWith("." + extension.toLowerCase())) {
				return true;
			}
		}
		return false;
	}
}
