/* Small replacement of the maker's library org.conqat.lib.commons (not its code): only the members Melnevo calls. */
package org.conqat.lib.commons.resources;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** Helpers for resources. */
public class ResourceUtils {

	/**
	 * Lists the resources below the folder (relative to the class's package, or absolute with a leading slash), in
	 * directories and in jars of the class path.
	 */
	public static List<Resource> listResourcesRecursively(Class<?> contextClass, String folder) {
		String absoluteFolder = folder.startsWith("/") ? folder.substring(1)
				: contextClass.getPackageName().replace('.', '/') + "/" + folder;
		List<Resource> resources = new ArrayList<>();
		try {
			for (URL url : Collections.list(contextClass.getClassLoader().getResources(absoluteFolder))) {
				for (String name : listNames(url, absoluteFolder)) {
					String path = "/" + absoluteFolder + "/" + name;
					resources.add(Resource.of(contextClass, path, contextClass.getResource(path)));
				}
			}
		} catch (IOException | URISyntaxException e) {
			throw new ResourceException("Could not list resources in " + folder, e);
		}
		return resources;
	}

	/** Lists the names of the files below the folder at the URL, relative to the folder. */
	private static List<String> listNames(URL url, String folder) throws IOException, URISyntaxException {
		if ("jar".equals(url.getProtocol())) {
			JarURLConnection connection = (JarURLConnection) url.openConnection();
			connection.setUseCaches(false);
			try (JarFile jar = connection.getJarFile()) {
				return jar.stream().filter(entry -> !entry.isDirectory() && entry.getName().startsWith(folder + "/"))
						.map(entry -> entry.getName().substring(folder.length() + 1)).toList();
			}
		}
		Path root = Path.of(url.toURI());
		try (Stream<Path> files = Files.walk(root)) {
			return files.filter(Files::isRegularFile).map(file -> root.relativize(file).toString().replace('\\', '/'))
					.toList();
		}
	}
}
