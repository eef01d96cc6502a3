/* Small replacement of the maker's check framework eu.cqse.check.framework (not its code): only what Melnevo calls. */
package eu.cqse.check.framework.core.registry;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import eu.cqse.check.framework.core.Check;

/** Registry of the checks found in the custom check jars. */
public class CheckRegistry {

	/** The singleton. */
	private static final CheckRegistry INSTANCE = new CheckRegistry();

	/** Names of the registered checks. */
	private final Set<String> checkNames = new TreeSet<>();

	/** Returns the singleton. */
	public static CheckRegistry getInstance() {
		return INSTANCE;
	}

	/** Loads the jars in the folder (if it exists) and registers the classes in them annotated with {@link Check}. */
	public synchronized void registerCheckDirectory(File directory) {
		File[] jars = directory.listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars == null) {
			return;
		}
		for (File jar : jars) {
			registerJar(jar);
		}
	}

	/** Returns the names of the registered checks. */
	public synchronized List<String> getCheckNames() {
		return new ArrayList<>(checkNames);
	}

	/** Registers the checks of one jar. */
	private void registerJar(File jar) {
		try (JarFile jarFile = new JarFile(jar)) {
			URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
			Enumeration<JarEntry> entries = jarFile.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				if (name.endsWith(".class") && !name.contains("-")) {
					Check check = loadClass(loader, name).getAnnotation(Check.class);
					if (check != null) {
						checkNames.add(check.name());
					}
				}
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Could not load custom checks from " + jar, e);
		}
	}

	/** Loads the class of the jar entry. */
	private static Class<?> loadClass(URLClassLoader loader, String entryName) throws ClassNotFoundException {
		return Class.forName(entryName.substring(0, entryName.length() - ".class".length()).replace('/', '.'), false,
				loader);
	}
}
