package com.melnevo.core.config;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.core.configuration.ConfigurationException;
import org.conqat.engine.persistence.config.DatabaseConfiguration;

/** The server's configuration, read from {@code melnevo.properties}; unset keys take their defaults. */
public class ServerConfiguration {

	private static final Logger LOGGER = LogManager.getLogger();

	/** The HTTP port, or 0 when HTTP is off. */
	private final int httpPort;

	/** The HTTPS port, or 0 when HTTPS is off. */
	private final int httpsPort;

	/** The address the server binds to. */
	private final String bindAddress;

	/** The HTTPS keystore, or null when not set. */
	private final File httpsKeystorePath;

	/** The HTTPS keystore's password. */
	private final String httpsKeystorePassword;

	/** The instance's name, or null. */
	private final String instanceName;

	/** The number of analysis workers. */
	private final int numWorkers;

	/** The folder with custom check jars. */
	private final File customChecksDirectory;

	/** The database. */
	private final DatabaseConfiguration databaseConfiguration;

	/** The distribution layer. */
	private final DistributionConfiguration distributionConfiguration;

	private ServerConfiguration(Properties properties) throws ConfigurationException {
		httpPort = readPort(properties, "server.port", 8080);
		httpsPort = readPort(properties, "https.port", 0);
		bindAddress = read(properties, "server.bind-address", "0.0.0.0");
		String keystore = read(properties, "https.keystore.path", null);
		if (httpsPort > 0 && keystore == null) {
			throw new ConfigurationException("https.keystore.path must be set when https.port is set");
		}
		httpsKeystorePath = keystore == null ? null : new File(keystore);
		httpsKeystorePassword = read(properties, "https.keystore.password", "");
		instanceName = read(properties, "instance.name", null);
		numWorkers = readInt(properties, "engine.workers",
				Math.max(2, Runtime.getRuntime().availableProcessors() / 2), 1, Integer.MAX_VALUE);
		customChecksDirectory = new File(read(properties, "custom-checks.dir", "custom-checks"));
		databaseConfiguration = new DatabaseConfiguration(
				readEnum(properties, "database.type", DatabaseConfiguration.EDatabaseType.MVSTORE),
				new File(read(properties, "database.directory", "storage")),
				read(properties, "database.sharding", null));
		List<String> members = Arrays.stream(read(properties, "distribution.members", "127.0.0.1").split(","))
				.map(String::trim).filter(member -> !member.isEmpty()).toList();
		distributionConfiguration = new DistributionConfiguration(
				readEnum(properties, "distribution.layer", DistributionConfiguration.ELayer.LOCAL), members,
				readInt(properties, "distribution.port", 5701, 1, 65535));
	}

	/** Reads the configuration from a properties file; throws {@link ConfigurationException} on a bad value. */
	public static ServerConfiguration loadFromPropertiesFile(File file) throws IOException, ConfigurationException {
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			properties.load(reader);
		}
		return new ServerConfiguration(properties);
	}

	/** Returns the configuration with every default. */
	public static ServerConfiguration defaultConfiguration() {
		try {
			return new ServerConfiguration(new Properties());
		} catch (ConfigurationException e) {
			throw new IllegalStateException("Invalid default configuration", e);
		}
	}

	/** Returns the trimmed value of the key; the default when it is missing or blank. */
	private static String read(Properties properties, String key, String defaultValue) {
		String value = properties.getProperty(key);
		if (value == null || value.isBlank()) {
			return defaultValue;
		}
		return value.trim();
	}

	/** Reads a number from min to max. */
	private static int readInt(Properties properties, String key, int defaultValue, int min, int max)
			throws ConfigurationException {
		String value = read(properties, key, null);
		if (value == null) {
			return defaultValue;
		}
		try {
			int number = Integer.parseInt(value);
			if (number >= min && number <= max) {
				return number;
			}
		} catch (NumberFormatException e) {
			// reported below
		}
		throw new ConfigurationException(
				"Invalid value of " + key + ": '" + value + "' (expected a number from " + min + " to " + max + ")");
	}

	/** Reads a port; a key given with an empty value turns the port off (0). */
	private static int readPort(Properties properties, String key, int defaultValue) throws ConfigurationException {
		if (properties.containsKey(key) && properties.getProperty(key).isBlank()) {
			return 0;
		}
		return readInt(properties, key, defaultValue, 1, 65535);
	}

	/** Reads an enum constant, ignoring case. */
	private static <E extends Enum<E>> E readEnum(Properties properties, String key, E defaultValue)
			throws ConfigurationException {
		String value = read(properties, key, defaultValue.name());
		try {
			return Enum.valueOf(defaultValue.getDeclaringClass(), value.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			throw new ConfigurationException("Invalid value of " + key + ": '" + value + "' (expected one of "
					+ Arrays.toString(defaultValue.getDeclaringClass().getEnumConstants()) + ")", e);
		}
	}

	/** Logs the effective settings (without the keystore password). */
	public void logConfigSettings() {
		LOGGER.info("HTTP port: {}, HTTPS port: {}, HTTPS keystore: {}, bind address: {}", httpPort, httpsPort,
				httpsKeystorePath, bindAddress);
		LOGGER.info("Instance name: {}, workers: {}, custom checks: {}", instanceName, numWorkers,
				customChecksDirectory.getAbsolutePath());
		LOGGER.info("Database: {} in {}, sharding: {}", databaseConfiguration.getDatabaseType(),
				databaseConfiguration.getStorageDirectory().getAbsolutePath(),
				databaseConfiguration.getShardingDescription().orElse("none"));
		LOGGER.info("Distribution: {}, members: {}, port: {}", distributionConfiguration.getLayer(),
				distributionConfiguration.getMembers(), distributionConfiguration.getPort());
	}

	/** Returns the folder with custom check jars. */
	public File getCustomChecksDirectory() {
		return customChecksDirectory;
	}

	/** Returns the distribution layer's configuration. */
	public DistributionConfiguration getDistributionConfiguration() {
		return distributionConfiguration;
	}

	/** Returns the database's configuration. */
	public DatabaseConfiguration getDatabaseConfiguration() {
		return databaseConfiguration;
	}

	/** Returns what workers and loaders need of this instance. */
	public InstanceConfiguration toInstanceConfiguration() {
		return new InstanceConfiguration(instanceName);
	}

	/** Returns the number of analysis workers. */
	public int getNumWorkers() {
		return numWorkers;
	}

	/** Returns the instance's name, or null when none is configured. */
	public String getInstanceName() {
		return instanceName;
	}

	/** Returns whether the server listens for HTTP. */
	public boolean isHttpConfigured() {
		return httpPort > 0;
	}

	/** Returns the HTTP port; 0 when HTTP is off. */
	public int getHttpPort() {
		return httpPort;
	}

	/** Returns the address the server binds to; {@code 0.0.0.0} for all interfaces. */
	public String getBindAddress() {
		return bindAddress;
	}

	/** Returns whether the server listens for HTTPS. */
	public boolean isHttpsConfigured() {
		return httpsPort > 0;
	}

	/** Returns the HTTPS port; 0 when HTTPS is off. */
	public int getHttpsPort() {
		return httpsPort;
	}

	/** Returns the HTTPS keystore file, or null when not set. */
	public File getHttpsKeystorePath() {
		return httpsKeystorePath;
	}

	/** Returns the HTTPS keystore's password (empty if not set). */
	public String getHttpsKeystorePassword() {
		return httpsKeystorePassword;
	}
}
