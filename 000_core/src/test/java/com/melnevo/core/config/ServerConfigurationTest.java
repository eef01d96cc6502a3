/*
 * Checks that loading a properties file with a non-numeric port fails with a
 * ConfigurationException whose message names the key.
 */
package com.melnevo.core.config;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.conqat.engine.core.configuration.ConfigurationException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tests {@link ServerConfiguration}. */
class ServerConfigurationTest {

	/** A value that is not a number is rejected, naming its key. */
	@Test
	void badValueIsRejected(@TempDir Path folder) throws Exception {
		// The port value is a word, so parsing it as a number must fail; the file lives in a JUnit
		// temporary folder.
		File file = Files.writeString(folder.resolve("melnevo.properties"), "server.port=http\n").toFile();
		ConfigurationException e = assertThrows(ConfigurationException.class,
				() -> ServerConfiguration.loadFromPropertiesFile(file));
		// Only the key name is checked, so the rest of the message wording may change.
		assertTrue(e.getMessage().contains("server.port"));
	}
}
