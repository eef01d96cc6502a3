package com.melnevo.ui;

import com.google.common.reflect.Reflection;
import com.hazelcast.core.HazelcastInstance;
import com.melnevo.commons.MelnevoInstallationUtils;
import com.melnevo.core.EStartableComponent;
import com.melnevo.core.analysis.trigger.PrivilegedTriggerBase;
import com.melnevo.core.config.DistributionConfiguration;
import com.melnevo.core.config.ServerConfiguration;
import com.melnevo.core.index.CriticalSystemStateIndex;
import com.melnevo.core.index.GlobalSchemaRegistry;
import com.melnevo.core.index.IndexLayer;
import com.melnevo.core.license.LicenseManager;
import com.melnevo.core.migration.MigrationException;
import com.melnevo.core.migration.store.EStorageSystemVersion;
import com.melnevo.core.option.server.ServerOptionIndex;
import com.melnevo.core.option.server.ServerOptionRegistry;
import com.melnevo.core.options.InstanceIdOption;
import com.melnevo.core.rest.client.HttpClientUtils;
import com.melnevo.core.rest.client.Retrofit;
import com.melnevo.core.runtime.api.ProcessIdManager;
import com.melnevo.core.runtime.api.scheduling.ISchedulerCommunicator;
import com.melnevo.core.runtime.impl.WarmUpStorageSystemTrigger;
import com.melnevo.core.runtime.impl.scheduling.PeriodicMaintenanceJobRegistry;
import com.melnevo.core.runtime.impl.worker.WorkerCluster;
import com.melnevo.core.shutdown.ShutdownManager;
import com.melnevo.core.tfs.MelnevoTfsConnectionAdvisor;
import com.melnevo.core.user.UserUtils;
import com.melnevo.core.utils.FileWatcher;
import com.melnevo.index.backup.snapshot.StorageSnapshotBackupUtils;
import com.melnevo.index.check.ChecksDescriptionsLoader;
import com.melnevo.index.configuration.AnalysisProfileUtils;
import com.melnevo.index.configuration.ArtifactVersionUtil;
import com.melnevo.index.distribution.HazelcastFactory;
import com.melnevo.index.distribution.HazelcastLockProvider;
import com.melnevo.index.distribution.HazelcastMessageBroker;
import com.melnevo.index.external.tools.ToolAvailabilityCheckTrigger;
import com.melnevo.index.fileloaders.FileLoaderRegistry;
import com.melnevo.index.fileloaders.IFileLoader;
import com.melnevo.index.fileloaders.MelnevoBackupFileLoader;
import com.melnevo.index.monitoring.prometheus.PrometheusMetricsUploader;
import com.melnevo.index.repository.artifact_store.external_storage.ExternalStorageConstants;
import com.melnevo.index.repository.git.GitConfigSystemReader;
import com.melnevo.index.repository.sap.abapsystem.snc.SncCredentialsManager;
import com.melnevo.index.requirements_tracing.index.SpecItemDescriberInitializer;
import com.melnevo.index.sap.AbapMelnevoSyncIndex;
import com.melnevo.index.system_info.JavaSystemInfoFragment;
import com.melnevo.index.system_info.StorageSystemPerformanceInfoFragment;
import com.melnevo.index.system_info.SystemInfoCollector;
import com.melnevo.index.system_info.SystemInfoIndex;
import com.melnevo.index.system_info.MelnevoSystemInfoFragment;
import com.melnevo.index.utils.ClockDriftDetector;
import com.melnevo.service.DevFolderLocator;
import com.melnevo.service.admin.compaction.DatabaseCleanupMaintenanceTrigger;
import com.melnevo.service.framework.IServiceServerFactory;
import com.melnevo.service.framework.ServerStartFailedException;
import com.melnevo.service.monitoring.prometheus.PrometheusMetricService;
import com.melnevo.service.project.DefaultArtifacts;
import com.melnevo.service.project.wizard.ImportWizardRegistry;
import com.melnevo.service.system.health.GlobalStorageMetricsProvider;

import eu.cqse.check.framework.core.registry.CheckRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.core.configuration.ConfigurationException;
import org.conqat.engine.core.configuration.EFeatureToggle;
import org.conqat.engine.core.core.ConQATException;
import org.conqat.engine.core.logging.LoggingUtils;
import org.conqat.engine.persistence.cache.StorageCacheRegistry;
import org.conqat.engine.persistence.config.DatabaseConfiguration;
import org.conqat.engine.persistence.distribution.ILockProvider;
import org.conqat.engine.persistence.distribution.IMessageBroker;
import org.conqat.engine.persistence.distribution.LocalLockProvider;
import org.conqat.engine.persistence.distribution.LocalMessageBroker;
import org.conqat.engine.persistence.index.MetaIndex;
import org.conqat.engine.persistence.index.schema.GlobalStorageSystem;
import org.conqat.engine.persistence.index.schema.IndexSchema;
import org.conqat.engine.persistence.index.schema.IndexSchemaCache;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.IStorageSystemProvider;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.crypto.EncryptedStorageHandler;
import org.conqat.engine.persistence.store.monitoring.MonitoringToggle;
import org.conqat.engine.persistence.store.monitoring.OperationMonitor;
import org.conqat.engine.persistence.store.monitoring.StorageSystemMonitor;
import org.conqat.lib.commons.assertion.CCSMAssert;
import org.conqat.lib.commons.error.NeverThrownRuntimeException;
import org.conqat.lib.commons.filesystem.FileSystemUtils;
import org.conqat.lib.commons.net.TrustAllCertificatesManager;
import org.conqat.lib.commons.options.CommandLineBase;
import org.conqat.lib.commons.options.Option;
import org.conqat.lib.commons.resources.Resource;
import org.conqat.lib.commons.resources.ResourceUtils;
import org.conqat.lib.commons.string.StringUtils;
import org.eclipse.jgit.util.SystemReader;

/**
 * Contains the main method for Melnevo startup.
 */
public class MelnevoStarter extends CommandLineBase<NeverThrownRuntimeException> {

	/** Folder, relative to the web app bundle root, into which the typedefs are generated. */
	private static final String GENERATED_TYPEDEFS_DIR = "src/typedefs";

	/**
	 * Message when encryption/decryption fails.
	 */
	private static final String CRYPTO_FAILED_MESSAGE = "Testing cryptography failed. Most likely your JVM does not"
			+ " support the Unlimited Strength Jurisdiction Policy. Please see the user guide for details and install a"
			+ " recent version of Java. \nCurrent version used: ";

	/** Name of the file that contains the key for encrypting documents. */
	private static final String CRYPTO_FILE_NAME = "melnevo.key";

	/** Name of the default configuration file. */
	private static final String DEFAULT_CONFIG_FILE_NAME = "melnevo.properties";

	/**
	 * Name of the admin settings file. JSON-based file that pre-defines server options; it is watched and reloaded
	 * on changes.
	 */
	private static final String ADMIN_SETTINGS_FILE_NAME = "admin-settings.json";

	/** Name of the default git config file. */
	private static final String MELNEVO_GIT_CONFIG_FILE_NAME = "melnevo-git.config";

	/** Whether SSL certificate validation has been disabled. */
	private static final boolean DISABLE_SSL_CERTIFICATE_VALIDATION_COMPLETELY = Boolean
			.getBoolean("com.melnevo.disable-ssl-certificate-validation");

	/** JVM property parameter that specifies the location of a storage backup to load on startup. */
	private static final String SNAPSHOT_LOAD_LOCATION_PARAMETER = "com.melnevo.snapshot-backup.load-location";

	/** Logger for startup */
	private static final Logger LOGGER = LogManager.getLogger();

	/** The global read-only index layer **/
	private IndexLayer indexLayer;

	/** Cluster-aware entity to obtain locks**/
	private ILockProvider lockProvider;

	/** Cluster-aware message broker**/
	private IMessageBroker messageBroker;

	/** The given startup files to process. */
	private final List<File> startupFiles = new ArrayList<>();

	/** Whether to exit Melnevo after successfully starting up. */
	private boolean exitAfterStartup = false;

	/** The config file to load. */
	private File configFile;

	/**
	 * If set, dump a backup to this file after the startup process has completed.
	 */
	private File backupFileToWriteOnStart;

	/**
	 * If set, dump store sizes to this file after the startup process has completed.
	 */
	private File storeSizeFileToWriteOnStart;

	private StorageShardingSupport shardingSupport;

	/** Watches the admin settings file for changes. Null if the file was not found. */
	private FileWatcher adminSettingsFileWatcher;

	/** Validator for the admin settings file. Null if the file was not found. */
	private MelnevoStartUtils.AdminSettingsPartialValidator adminSettingsValidator;

	/** main method */
	public static void main(String[] args) {
		LoggingUtils.OPERATIONS_LOGGER.info("Starting Melnevo");
		// Evaluated before anything else, so the toggle reflects the licence for the whole run.
		activateCppcheckPremiumIfLicensed();
		// Dev mode also switches on the audit and AI support toggles.
		if (EFeatureToggle.ENABLE_DEV_MODE.isEnabled()) {
			EFeatureToggle.AUDIT_FEATURES.setFeatureToggle(true);
			EFeatureToggle.AI_SUPPORT.setFeatureToggle(true);
		}
		executeTypedefExporter();
		registerMaintenanceTriggers();
		// Feature toggles and maintenance triggers are set up before execute, so they are already
		// in effect when run() starts the components.
		execute(MelnevoStarter::new, args);
	}

	private static void activateCppcheckPremiumIfLicensed() {
		if (LicenseManager.getInstance().isCppcheckPremiumLicensed()) {
			EFeatureToggle.CPPCHECK_PREMIUM_LICENSED.setFeatureToggle(true);
		}
	}

	/**
	 * Exports Java classes to typedefs of TypeScript for the web app. Only done in UI dev server mode.
	 */
	private static void executeTypedefExporter() {
		if (!EFeatureToggle.isInUiDevServerMode()) {
			return;
		}
		File webappBundleRoot = getWebAppBundleRoot();
		// Only reached in UI dev server mode, where a source checkout is expected; anywhere else
		// the assertion fails.
		CCSMAssert.isNotNull(webappBundleRoot, "com.melnevo.ui module not found!");
		File generatedTypedefsFolder = new File(webappBundleRoot, GENERATED_TYPEDEFS_DIR);
		TypedefExportWrapper.generateTsDataClasses(generatedTypedefsFolder);
	}

	/**
	 * Returns the root via the java class or package name ({@link Reflection#getPackageName(Class)}) of the
	 * {@link MelnevoStarter} and finds upwards the first package folder above.
	 */
	private static File getUiBundleRoot() {
		// The search starts at the working directory itself and walks upwards to the first folder
		// named "server". Failing that, a "server" folder directly below the working directory is
		// tried, then one next to the nearest ".idea" folder above it. The UI module folder is
		// named after this class's package.
		File server = findParentFolderNamed(new File("").getAbsoluteFile(), "server");
		String melnevoUiPackageName = Reflection.getPackageName(MelnevoStarter.class);
		if (server == null) {
			if (new File("server", melnevoUiPackageName).isDirectory()) {
				server = new File("server");
			} else {
				File idea = findParentFolderNamed(new File("").getAbsoluteFile(), ".idea");
				// If no ".idea" folder is found, idea is null and new File(null, "../server")
				// resolves against the working directory.
				server = new File(idea, "../server");
				if (!new File(server, melnevoUiPackageName).isDirectory()) {
					return null;
				}
			}
		}
		File uiModule = new File(server, melnevoUiPackageName);
		if (uiModule.isDirectory()) {
			return uiModule;
		}
		return null;
	}

	/**
	 * Returns the javascript bundle module, relative to the Melnevo source root, found via
	 * {@link MelnevoStarter#getUiBundleRoot()}.
	 */
	public static File getWebAppBundleRoot() {
		File uiBundleRoot = getUiBundleRoot();
		if (uiBundleRoot != null) {
			return new File(uiBundleRoot, "../../webapp");
		}
		return null;
	}

	/**
	 * Returns the docs project root, relative to the Melnevo source root, found via
	 * {@link MelnevoStarter#getUiBundleRoot()}.
	 */
	public static File getDocsProjectRoot() {
		File uiBundleRoot = getUiBundleRoot();
		if (uiBundleRoot != null) {
			return new File(uiBundleRoot, "../../docs");
		}
		return null;
	}

	/**
	 * Finds upwards from a given folder the first folder with the given folder name.
	 */
	private static File findParentFolderNamed(File file, String folderName) {
		File parentFolder = file;
		do {
			// The starting folder itself is checked first, and the name comparison is exact and
			// case-sensitive. The loop returns null once it has passed the filesystem root.
			if (parentFolder.getName().equals(folderName)) {
				return parentFolder;
			}
			parentFolder = parentFolder.getParentFile();
		} while (parentFolder != null);

		return null;
	}

	/**
	 * Starts all Melnevo components. Order is important due to dependencies between the steps.
	 */
	@Override
	protected void run() {
		try {
			// Certificate handling is set up first so that every outgoing connection made by later
			// steps uses it. The flag is read once from a JVM system property when the class
			// loads.
			if (DISABLE_SSL_CERTIFICATE_VALIDATION_COMPLETELY) {
				disableCertificateValidationCompletely();
			} else {
				TrustStoreValidator.validateTrustStoreConfiguration();
			}
			// Keys must be in place before storage is initialized further down, because the
			// storage handler encrypts with the primary key set here.
			setupCryptoKeys();

			ServerConfiguration configuration = getConfiguration();
			configuration.logConfigSettings();

			loadAdminSettingsFile();
			loadGitConfigFile();
			// The custom checks directory is registered before check descriptions are loaded from
			// the same directory further down.
			CheckRegistry.getInstance().registerCheckDirectory(configuration.getCustomChecksDirectory());

			configureDistributionInfrastructure(configuration);

			DatabaseConfiguration databaseConfiguration = configuration.getDatabaseConfiguration();
			ExternalStorageConstants.registerProjectConfigurationHooks();

			initializeIndexLayerAndStorage(configuration, databaseConfiguration);

			MelnevoStartUtils.dumpBackupIfRequested(backupFileToWriteOnStart, indexLayer, lockProvider,
					configuration.toInstanceConfiguration());
			MelnevoStartUtils.dumpStoreSizesIfRequested(storeSizeFileToWriteOnStart, indexLayer);

			// From here on, the field holds the monitored layer whenever monitoring is enabled.
			// Every component started below uses it, and so does the shutdown hook, which reads
			// the field only when it runs. The backup and store-size dumps above still saw the
			// undecorated layer.
			this.indexLayer = installStorageMonitoring(indexLayer);
			ChecksDescriptionsLoader.loadCheckDescriptions(this::readCheckDescriptionFromMarkdownFile, indexLayer,
					configuration.getCustomChecksDirectory());
			InstanceIdOption.ensureIdPresent(indexLayer);

			if (shardingSupport != null) {
				shardingSupport.connectToStorageLayer(indexLayer);
			}
			initializeIndicesAndHelper();
			// Null when no admin settings file was found. The validator receives the index layer
			// only now, so the startup validation runs against opened storage.
			if (adminSettingsValidator != null) {
				adminSettingsValidator.setIndexLayer(indexLayer);
				adminSettingsValidator.validate();
			}
			SncCredentialsManager.createSNCCredentials();
			createWorkerCluster(configuration);
			ClockDriftDetector.setup(messageBroker);
			startSystemInfoCollection(configuration);

			loadStartupFiles(configuration);
			if (EFeatureToggle.ENABLE_DEV_MODE.isEnabled() || EFeatureToggle.ENABLE_PROJECT_WIZARD.isEnabled()) {
				loadSampleProjects();
			}

			createServiceServer(configuration);
			registerPrometheusMonitoring(configuration);

			ISchedulerCommunicator.getInstance().scheduleMaintenanceTrigger(WarmUpStorageSystemTrigger.class,
					"Warming up storage system for Melnevo start", indexLayer);
			ISchedulerCommunicator.getInstance().scheduleMaintenanceTrigger(ToolAvailabilityCheckTrigger.class,
					"Tool availability check", indexLayer);
			printStartupSuccessMessage(configuration);
			// Exits with status 0 only after all components and scheduled triggers are in place.
			if (exitAfterStartup) {
				System.exit(0);
			}
		} catch (ConQATException | ConfigurationException | IOException | ServerStartFailedException
				| TrustStoreValidationException | MigrationException e) {
			// Only the listed checked exceptions end up here. Each is logged and printed to
			// stderr, and the process exits with status 1.
			String message = "Error during startup: " + e.getMessage() + ". Terminating!";
			LOGGER.fatal(message, e);
			System.err.println(message);
			System.exit(1);
		}
	}

	private void registerPrometheusMonitoring(ServerConfiguration serverConfiguration) {
		PrometheusMetricsUploader.setInstanceName(serverConfiguration.getInstanceName());
		PrometheusMetricService.registerAll(indexLayer);
	}

	private static void loadSampleProjects() {
		File devSampleProjectsFolder = DevFolderLocator.getFileInMelnevoRepository("data/sample-projects");
		if (devSampleProjectsFolder != null && devSampleProjectsFolder.exists()) {
			ImportWizardRegistry.registerPath(devSampleProjectsFolder.toPath(), ImportWizardRegistry.EProjectType.DEV);
		}

		File userFolder = new File(FileSystemUtils.getUserHomeDir(), ".melnevo/sample-projects");
		if (userFolder.exists()) {
			ImportWizardRegistry.registerPath(userFolder.toPath(), ImportWizardRegistry.EProjectType.USER);
		}

		List<Resource> resources = ResourceUtils.listResourcesRecursively(MelnevoStarter.class, "sample-projects")
				.stream().filter(resource -> resource.hasExtension("toml")).toList();
		if (!resources.isEmpty()) {
			ImportWizardRegistry.registerResources(resources, ImportWizardRegistry.EProjectType.PUBLIC);
		}
	}

	/**
	 * Registers triggers for periodic maintenance tasks
	 */
	private static void registerMaintenanceTriggers() {
		if (EFeatureToggle.CLEANUP_ORPHANED_DATABASE_ENTIRES.isEnabled()) {
			registerDailyMaintenanceTrigger(DatabaseCleanupMaintenanceTrigger.class);
		}
	}

	private static void registerDailyMaintenanceTrigger(Class<? extends PrivilegedTriggerBase> triggerClass) {
		PeriodicMaintenanceJobRegistry.getInstance()
				.addScheduledTrigger(PeriodicMaintenanceJobRegistry.DAILY_CRON_EXPRESSION, triggerClass);
	}

	/**
	 * Initializes the persistence services using the database information in the supplied configuration.
	 */

	private void initializeIndexLayerAndStorage(ServerConfiguration configuration,
			DatabaseConfiguration databaseConfiguration)
			throws StorageException, MigrationException, ConfigurationException {
		startInitializationOfIndexLayerAndStorageSupport(configuration, databaseConfiguration);

		// Registered as soon as the index layer exists, so the hook is in place before the
		// snapshot load and the schema steps.
		addShutdownHook();
		checkForStorageSnapshotLoad();

		// Applies the global schema if it is missing, checks the stored version and clears the
		// critical system state. This must follow the snapshot load so that a restored database
		// keeps its own schema and version.
		GlobalStorageSystem globalStorageSystem = initializeGlobalStorageSystem(configuration);

		// The global meta index is handed to sharding support only after the global schema exists
		// and the version check has passed.
		finishInitializationOfIndexLayerAndStorageSupport();

		// Defaults are written only after the version check, so they never go into storage of a
		// mismatched version.
		loadMelnevoDefaults(globalStorageSystem);
	}

	/**
	 * Reads the check description from its Markdown file
	 *
	 * @param checkName the name of the check
	 * @return the Markdown description as a String or an empty Optional if it does not exist
	 */
	private Optional<String> readCheckDescriptionFromMarkdownFile(String checkName) {
		// Descriptions are classpath resources named after the check, e.g. check "Foo" maps to
		// /check-descriptions/Foo.md.
		String descriptionsMarkdownFilePath = "/check-descriptions/" + checkName + ".md";
		try (InputStream inputStream = getClass().getResourceAsStream(descriptionsMarkdownFilePath)) {
			if (inputStream != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
				StringBuilder stringBuilder = new StringBuilder();
				// Lines are rejoined with "\n" and the result is trimmed, so line endings become
				// uniform and the trailing newline is dropped. A missing resource or a read error
				// yields an empty Optional.
				reader.lines().forEach(line -> stringBuilder.append(line).append("\n"));
				return Optional.of(stringBuilder.toString().trim());
			} else {
				LOGGER.warn("Markdown file [" + descriptionsMarkdownFilePath + "] not found in loaded check libraries");
			}
		} catch (IOException e) {
			LOGGER.warn("Could not read description for check: " + descriptionsMarkdownFilePath + " Error: " + e);
		}
		return Optional.empty();
	}

	private void initializeIndicesAndHelper() throws StorageException {
		SpecItemDescriberInitializer.initializeDescriber(indexLayer);
		clearSapSystemUpdateIndex(indexLayer);
	}

	/**
	 * Initializes the {@link IStorageSystemProvider} and the {@link IndexLayer} to access it. This also sets up the
	 * {@link GlobalStorageSystem} and the project level {@link IStorageSystem} (using the method from
	 * {@link IndexLayer}).
	 */
	private void startInitializationOfIndexLayerAndStorageSupport(ServerConfiguration configuration,
			DatabaseConfiguration databaseConfiguration) throws StorageException {
		IStorageSystemProvider rawStorageSystemProvider;
		Optional<String> shardingDescription = databaseConfiguration.getShardingDescription();
		// Without a sharding description, shardingSupport stays null; later steps check for that
		// before using it.
		if (shardingDescription.isEmpty()) {
			rawStorageSystemProvider = createSingleStorageSystemProvider(configuration, databaseConfiguration);
		} else {
			shardingSupport = new StorageShardingSupport(configuration, databaseConfiguration);
			rawStorageSystemProvider = shardingSupport.createStorageSystemProvider(shardingDescription.get());
		}

		// Metrics wrapping is applied to the raw provider before the index layer is built, so it
		// covers both the sharded and the single setup.
		rawStorageSystemProvider = GlobalStorageMetricsProvider.installIfEnabled(rawStorageSystemProvider);

		// The message broker goes into both the cache provider and the index layer, so
		// configureDistributionInfrastructure must run before this point. Otherwise both would
		// receive null.
		indexLayer = new IndexLayer(rawStorageSystemProvider, StorageCacheRegistry.createCacheProvider(messageBroker),
				messageBroker, databaseConfiguration.getStorageDirectory());
	}

	private void finishInitializationOfIndexLayerAndStorageSupport() throws StorageException {
		if (shardingSupport != null) {
			shardingSupport.setGlobalMetaIndex(indexLayer.openMetaIndex());
		}
	}

	/**
	 * Creates a storage system provider for a non-sharded setup.
	 */
	public static IStorageSystemProvider createSingleStorageSystemProvider(ServerConfiguration configuration,
			DatabaseConfiguration databaseConfiguration) throws StorageException {
		return databaseConfiguration.createStorageSystemProvider(configuration.getNumWorkers());
	}

	/**
	 * Installs a monitor in-between the given raw {@link IndexLayer} and the actual {@link IndexLayer} that can be used
	 * by services and REST endpoints and return the install index layer.
	 */
	private static IndexLayer installStorageMonitoring(IndexLayer indexLayer) throws StorageException {
		if (!MonitoringToggle.ENABLE_STORAGE_MONITORING) {
			return indexLayer;
		}

		// With Long.MAX_VALUE as threshold and the EMPTY reporter, no operation is ever reported
		// as slow; only the per-interval statistics are collected.
		long threshold = Long.MAX_VALUE;
		OperationMonitor.ISlowOperationReporter reporter = OperationMonitor.ISlowOperationReporter.EMPTY;
		if (MonitoringToggle.ENABLE_SLOW_OPERATION_REPORTING) {
			threshold = MonitoringToggle.SLOW_OPERATION_MONITORING_THRESHOLD_NANOS;
			// Dividing by 1E6 converts nanoseconds to milliseconds as a double, e.g. 2,500,000 ns
			// is logged as 2.5.
			reporter = (operationName, storeName, runtimeNanos, keyCount) -> LOGGER.atWarn().withLocation()
					.log("Slow operation monitoring has been enabled. The following stack-trace is not a bug, but the call location of the slow operation.\nOperation of type {} on store {} and {} keys took {} milliseconds",
							operationName, storeName, keyCount, runtimeNanos / 1E6);
		}

		StorageSystemMonitor monitor = new StorageSystemMonitor(threshold, reporter);

		indexLayer = indexLayer.decorate(monitor);

		startStorageSystemPerformanceDataCollection(indexLayer, monitor);
		return indexLayer;
	}

	/**
	 * Starts collecting performance data for the storage systems and writing this data into the {@link SystemInfoIndex}
	 * at 5-second intervals.
	 */
	private static void startStorageSystemPerformanceDataCollection(IndexLayer indexLayer, StorageSystemMonitor monitor)
			throws StorageException {
		SystemInfoIndex systemInfoIndex = indexLayer.openGlobalIndex(SystemInfoIndex.class);

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				try {
					// The exception is caught inside the task because an exception escaping a
					// TimerTask cancels the whole Timer, which would end all further collection.
					systemInfoIndex.insertFragment(
							new StorageSystemPerformanceInfoFragment(monitor.reportAndResetAll()));
				} catch (StorageException e) {
					LOGGER.error("Error while collecting storage system performance data: " + e.getMessage(), e);
				}
			}
		};
		// The daemon flag keeps this timer from holding the JVM alive on its own. The first sample
		// is taken 5 s after start, then every 5 s at a fixed rate. reportAndResetAll clears the
		// counters, so each fragment covers one interval.
		new Timer("Storage monitoring", true).scheduleAtFixedRate(task, 5000, 5000);
	}

	/**
	 * If configured via a JVM parameter, the server will automatically load a backup file during startup. The file
	 * contents will be <b>completely</b> restored to the database. Loading is skipped on an initialized database; the
	 * server exits if loading fails.
	 */
	private void checkForStorageSnapshotLoad() throws StorageException {
		String snapshotLoadLocation = System.getProperty(SNAPSHOT_LOAD_LOCATION_PARAMETER);
		if (StringUtils.isEmpty(snapshotLoadLocation)) {
			return;
		}

		// This check has to run before prepareGlobalSchema. Once the global schema is written, the
		// database counts as non-empty and every snapshot load would be skipped. A missing schema
		// is taken as the sign of a fresh database.
		if (IndexSchema.hasSchema(indexLayer.openRawGlobalStorageSystem())) {
			// database is not empty - do not load the snapshot and proceed with normal startup
			LOGGER.error("Attempting to load a snapshot backup in a non-empty database! Skipping snapshot import.");
			return;
		}

		LOGGER.warn("Loading storage snapshot backup from " + snapshotLoadLocation
				+ ", which will take some time and delay start up of the server. The web UI and REST API will not be available until loading is completed (you will see another log message then).");

		try {
			StorageSnapshotBackupUtils.readSnapshotBackup(snapshotLoadLocation, indexLayer);

			LOGGER.warn("Loading of the storage snapshot backup completed. Will continue with normal operation.");
		} catch (IOException | StorageException e) {
			LOGGER.error("Failed to load snapshot backup: " + e.getMessage(), e);
			LOGGER.error("Terminating!");
			System.exit(1);
		}
	}

	/**
	 * Validates the GLOBAL Schema and TS version and returns the GSS when all conditions are met
	 */
	private GlobalStorageSystem initializeGlobalStorageSystem(ServerConfiguration configuration)
			throws StorageException, ConfigurationException, MigrationException {
		prepareGlobalSchema(indexLayer);

		GlobalStorageSystem globalStorageSystem = indexLayer.openGlobalStorageSystem();
		checkMelnevoVersion(globalStorageSystem, configuration);
		// The critical system state is cleared on every start.
		indexLayer.openGlobalIndex(CriticalSystemStateIndex.class).clearStatus();
		return globalStorageSystem;
	}

	/**
	 * Configure and setup the distribution infrastructure for the given server
	 */
	private void configureDistributionInfrastructure(ServerConfiguration configuration) {
		DistributionConfiguration distributionConfiguration = configuration.getDistributionConfiguration();
		switch (distributionConfiguration.getLayer()) {
		case LOCAL:
			lockProvider = new LocalLockProvider();
			messageBroker = new LocalMessageBroker();
			break;
		case HAZELCAST:
			HazelcastInstance hazelcastInstance = HazelcastFactory.createHazelcastInstance(distributionConfiguration,
					LOGGER);
			lockProvider = new HazelcastLockProvider(hazelcastInstance);
			messageBroker = new HazelcastMessageBroker(hazelcastInstance);
			break;
		default:
			// Reached only for a distribution layer constant that this switch does not handle.
			throw new AssertionError("Unknown distribution layer: " + distributionConfiguration.getLayer());
		}
	}

	/** Disables SSL certificate and host name validation globally. */
	private static void disableCertificateValidationCompletely() throws ConQATException {
		SSLContext sslContext;
		try {
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[] { new TrustAllCertificatesManager() }, new SecureRandom());
		} catch (KeyManagementException | NoSuchAlgorithmException e) {
			throw new ConQATException("Could not disable SSL", e);
		}
		// The same trust-all context becomes the JVM default and is also given to each HTTP client
		// helper below. Host name checks are turned off by accepting every host.
		SSLContext.setDefault(sslContext);
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		HttpsURLConnection.setDefaultHostnameVerifier((host, sslSession) -> true);
		HttpClientUtils.overwriteSslContextAndHostnameVerifier(sslContext, new NoopHostnameVerifier());
		MelnevoTfsConnectionAdvisor.overwriteSslContext(sslContext);
		Retrofit.overwriteSslContext(sslContext);
		// System property read by the AWS SDK to skip its certificate checks.
		System.setProperty("com.amazonaws.sdk.disableCertChecking", "true");
	}

	/**
	 * Prints the startup success message and the ports the service server listens on.
	 */
	private static void printStartupSuccessMessage(ServerConfiguration configuration) {
		printInfo("Melnevo started successfully");
		if (EStartableComponent.SERVICE_SERVER.isEnabled()) {
			if (configuration.isHttpConfigured()) {
				// The printed host is always localhost, whatever interface the server actually
				// binds to.
				printInfo("-> Listening on http://localhost:" + configuration.getHttpPort());
			}
			if (configuration.isHttpsConfigured()) {
				printInfo("-> Listening on https://localhost:" + configuration.getHttpsPort());
			}
		}
	}

	/**
	 * Creates the default user, default analysis profiles, dashboard templates and threshold profiles. Must be called
	 * only after the storage is properly initialized!
	 */
	private void loadMelnevoDefaults(GlobalStorageSystem globalStorageSystem)
			throws StorageException, MigrationException {
		UserUtils.createDefaultUser(indexLayer);
		AnalysisProfileUtils.createDefaultAnalysisProfiles(globalStorageSystem);
		DefaultArtifacts.loadDefaultDashboardTemplates(globalStorageSystem);
		DefaultArtifacts.loadDefaultThresholdProfiles(globalStorageSystem);
	}

	/**
	 * Creates the worker cluster
	 */
	private void createWorkerCluster(ServerConfiguration configuration) throws StorageException {
		// Workers run embedded in this process, with the configured worker count, only when the
		// worker component is enabled.
		if (EStartableComponent.WORKER.isEnabled()) {
			new WorkerCluster(configuration.getNumWorkers(), configuration.toInstanceConfiguration(),
					ProcessIdManager.getProcessId()).runEmbedded(indexLayer, lockProvider);
		}
	}

	/**
	 * Starts the Melnevo service server
	 */
	private void createServiceServer(ServerConfiguration configuration) throws StorageException {
		if (EStartableComponent.SERVICE_SERVER.isEnabled()) {
			IServiceServerFactory.getInstance().createServer(configuration).startServer(indexLayer, lockProvider);
		}
	}

	/**
	 * Start the system info collector
	 */
	private void startSystemInfoCollection(ServerConfiguration configuration) throws StorageException {
		File storageDirectory = null;
		DatabaseConfiguration databaseConfiguration = configuration.getDatabaseConfiguration();
		// The storage directory is passed only for local-disk database types; otherwise it stays
		// null.
		if (databaseConfiguration.getDatabaseType().isLocalDiskBased()) {
			storageDirectory = databaseConfiguration.getStorageDirectory();
		}
		SystemInfoCollector collector = new SystemInfoCollector(indexLayer.openGlobalIndex(ServerOptionIndex.class),
				openSystemInfoIndex(), indexLayer, storageDirectory);
		collector.insertFragment(new MelnevoSystemInfoFragment(configuration, indexLayer));
		collector.start();
	}

	/**
	 * Returns the server configuration. It loads configuration in the following order: <br>
	 * <br>
	 * <ol>
	 * <li>Try configuration file specified as argument</li>
	 * <li>Load the default configuration file (melnevo.properties)</li>
	 * <li>Use default configuration</li>
	 * </ol>
	 */
	private ServerConfiguration getConfiguration() throws IOException, ConfigurationException {
		// An explicit file takes precedence. If it fails to load, the exception propagates and no
		// fallback is tried.
		if (configFile != null) {
			LOGGER.info("Using explicit configuration file: " + configFile.getAbsolutePath());
			return ServerConfiguration.loadFromPropertiesFile(configFile);
		}
		// This local variable shadows the configFile field.
		Optional<File> configFile = MelnevoInstallationUtils.locateConfigFile(DEFAULT_CONFIG_FILE_NAME);
		if (configFile.isPresent()) {
			LOGGER.info("Using default configuration file: " + configFile.get().getAbsolutePath());
			return ServerConfiguration.loadFromPropertiesFile(configFile.get());
		}
		LOGGER.info("Using default configuration");
		return ServerConfiguration.defaultConfiguration();
	}

	private void loadAdminSettingsFile() {
		Optional<File> adminSettingsFile = MelnevoInstallationUtils
				.locateConfigFile(ADMIN_SETTINGS_FILE_NAME);
		if (adminSettingsFile.isEmpty()) {
			return;
		}

		String filePath = adminSettingsFile.get().getAbsolutePath();
		LOGGER.info("Using admin settings configuration file: " + filePath);
		adminSettingsValidator = new MelnevoStartUtils.AdminSettingsPartialValidator();
		// The validator is created before the watcher because the reload callback calls it after
		// every change to the file.
		adminSettingsFileWatcher = new FileWatcher(adminSettingsFile.get().toPath(), fileContent -> {
			LOGGER.info("Loading admin settings from configuration file: " + filePath);
			ServerOptionRegistry.getInstance().loadServerOptionsFromFileContent(fileContent);
			adminSettingsValidator.validate();
		});
	}

	private void loadGitConfigFile() {
		Optional<File> gitConfigFile = MelnevoInstallationUtils.locateConfigFile(MELNEVO_GIT_CONFIG_FILE_NAME);
		if (gitConfigFile.isPresent()) {
			String filePath = gitConfigFile.get().getAbsolutePath();
			LOGGER.info("Using git configuration file: " + filePath);
			File melnevoGitConfig = new File(filePath);
			SystemReader.setInstance(new GitConfigSystemReader(melnevoGitConfig));
		} else {
			// A GitConfigSystemReader is installed either way; only with the file present does it
			// read from melnevo-git.config.
			SystemReader.setInstance(new GitConfigSystemReader());
		}
	}

	private static void setupCryptoKeys() throws ConQATException {
		try {
			SecretKeySpec defaultKey = EncryptedStorageHandler.getDefaultKey();

			Optional<File> keyFile = MelnevoInstallationUtils.locateConfigFile(CRYPTO_FILE_NAME);
			if (keyFile.isPresent()) {
				LOGGER.info("Using encryption key from " + keyFile.get().getAbsolutePath());
				EncryptedStorageHandler.setPrimaryKey(EncryptedStorageHandler.createKey(keyFile.get()));

				// keep the default key usable as alternative key
				EncryptedStorageHandler.addAlternativeKey(defaultKey);
			} else {
				LOGGER.info("Using default key for encryption");
				EncryptedStorageHandler.setPrimaryKey(defaultKey);
			}

			// Every file ending in .key in the config locations is added, including melnevo.key
			// itself, so the primary key also appears among the alternative keys.
			List<File> keyFiles = MelnevoInstallationUtils.listConfigFiles()
					.filter(file -> file.getName().endsWith(".key")).toList();
			for (File alternativeKey : keyFiles) {
				LOGGER.info("Using alternate encryption key from " + alternativeKey.getAbsolutePath());
				EncryptedStorageHandler.addAlternativeKey(EncryptedStorageHandler.createKey(alternativeKey));
			}
		} catch (NoSuchAlgorithmException | InvalidKeySpecException | IOException e) {
			// handleCryptoFailedError always throws, so a key-loading failure ends the method here
			// and the encryption test below is not reached.
			handleCryptoFailedError(e);
		}

		// verify if crypto works properly
		try {
			// Encrypts 20 random characters with the primary key as a test, so that a JVM lacking
			// the required cipher support aborts startup before any storage is opened.
			EncryptedStorageHandler.encrypt(StringUtils.randomString(20).getBytes(StandardCharsets.UTF_8),
					EncryptedStorageHandler.getPrimaryKey());
		} catch (StorageException e) {
			handleCryptoFailedError(e);
		}
	}

	/**
	 * Print Crypto error to log and abort startup.
	 */
	private static void handleCryptoFailedError(Exception e) throws ConQATException {
		e.printStackTrace();
		throw new ConQATException(CRYPTO_FAILED_MESSAGE + new JavaSystemInfoFragment().toJavaInfo() + " ("
				+ e.getMessage() + ")", e);
	}

	/** Loads additional files the user gave at startup. */
	private void loadStartupFiles(ServerConfiguration configuration) {
		try {
			for (File startupFile : startupFiles) {
				// Files are loaded in the order given on the command line. When no loader matches
				// a file, the process exits with status 1 and the return below is not reached.
				IFileLoader loader = FileLoaderRegistry.getInstance().getFileLoader(startupFile, LOGGER);
				if (loader != null) {
					LOGGER.info(loader.loadFile(startupFile, indexLayer, lockProvider,
							configuration.toInstanceConfiguration()));
				} else {
					System.exit(1);
					return;
				}
			}
		} catch (IOException | ReflectiveOperationException e) {
			LOGGER.fatal("Problem loading the given startup files: " + e.getMessage(), e);
			System.exit(1);
		}
	}

	/**
	 * Adds a shut down hook to closes all persistence services
	 */
	private void addShutdownHook() {
		ShutdownManager.getInstance().addShutdownHook(() -> {
			try {
				if (adminSettingsFileWatcher != null) {
					adminSettingsFileWatcher.close();
				}
				// Removes only the system info entries of this process, keyed by its process ID.
				openSystemInfoIndex().removeEntries(ProcessIdManager.getProcessId());
				LOGGER.info("Shut down of storage system.");
				// The raw provider is closed last because the preceding step still writes to the
				// system info index through it.
				indexLayer.getRawStorageSystemProvider().close();
				LoggingUtils.OPERATIONS_LOGGER.info("Melnevo shutdown finished");
			} catch (StorageException e) {
				LOGGER.error("Unclean shutdown: " + e.getMessage(), e);
			}
		});
	}

	/** Opens the system information index. */
	private SystemInfoIndex openSystemInfoIndex() throws StorageException {
		return indexLayer.openGlobalIndex(SystemInfoIndex.class);
	}

	/** Prepares the GLOBAL schema. */
	private static void prepareGlobalSchema(IndexLayer indexLayer) throws StorageException {
		IStorageSystem globalStoragePartition = indexLayer.openRawGlobalStorageSystem();
		if (!IndexSchema.hasSchema(globalStoragePartition)) {
			LOGGER.info("Applying global schema");
			// The schema is saved only into an empty global partition; an existing schema is left
			// untouched here.
			GlobalSchemaRegistry.getInstance().getSchema().save(globalStoragePartition, indexLayer
					.getStorageSystemCacheProvider("__global__").getCacheAccess(IndexSchemaCache.class));
		}
	}

	/** Checks the version of the Melnevo instance by inspecting the meta index. */
	private void checkMelnevoVersion(GlobalStorageSystem globalStorageSystem, ServerConfiguration configuration)
			throws StorageException, ConfigurationException {
		MetaIndex metaIndex = globalStorageSystem.openGlobalIndex(MetaIndex.class);

		EStorageSystemVersion storedVersion = metaIndex.getValue(EStorageSystemVersion.class);
		// A missing version entry means the meta index has never been written, so the current
		// version is recorded and startup continues.
		if (storedVersion == null) {
			ArtifactVersionUtil.writeCurrentVersionInfoToMetaIndex(metaIndex);
			return;
		} else if (storedVersion != EStorageSystemVersion.CURRENT_VERSION) {
			LOGGER.fatal("Storage system has format for Melnevo version " + storedVersion
					+ " but this instance is Version " + EStorageSystemVersion.CURRENT_VERSION);
			// The backup goes to the working directory under the first free name:
			// melnevo-backup.zip, then melnevo-backup-1.zip, melnevo-backup-2.zip and so on, so an
			// earlier backup is never overwritten.
			File backupFile = new File("melnevo-backup.zip");
			int counter = 1;
			while (backupFile.exists()) {
				backupFile = new File("melnevo-backup-" + (counter++) + ".zip");
			}
			MelnevoStartUtils.dumpBackupFile(backupFile, indexLayer, lockProvider,
					configuration.toInstanceConfiguration());
			// Thrown only after the backup is written; run() catches it, logs it and exits with
			// status 1.
			throw new ConfigurationException("Version mismatch of storage system data! See log for details.");
		}
	}

	/** Sets the config file. */
	@Option(shortName = 'c', longName = "config-file", description = "Sets the config file.")
	public void setConfigFile(String configFile) {
		this.configFile = new File(configFile);
	}

	/** Dumps a backup during startup. */
	@Option(shortName = 'b', longName = "dump-backup", description = "Dumps a backup during startup")
	public void setDumpBackup(String backupFilePath) {
		backupFileToWriteOnStart = new File(backupFilePath);
	}

	/** Dumps statistics on store size during startup. */
	@Option(longName = "dump-store-size", description = "Dumps statistics on store size during startup")
	public void setDumpStoreSize(String storeSizeFilePath) {
		storeSizeFileToWriteOnStart = new File(storeSizeFilePath);
	}

	/**
	 * Sets the file to load at startup.
	 *
	 * @throws IllegalArgumentException
	 *             if the given file does not exist.
	 */
	@Option(shortName = 'l', longName = "load", greedy = true, description = "File to load after startup.")
	public void addStartupFile(String startupFilename) {
		File startupFile = new File(startupFilename);
		// Existence is checked while the arguments are parsed, so a missing file fails before any
		// startup step runs.
		if (!startupFile.exists()) {
			throw new IllegalArgumentException("File to load at startup not found (file does not exist): "
					+ startupFilename);
		}
		startupFiles.add(startupFile);
	}

	/**
	 * If set, Melnevo will exit immediately after a successful startup. This will also disable validation for
	 * projects imported via -l/--load.
	 */
	@Option(longName = "exit-after-startup", description = "If set, Melnevo will immediately exit after a successful startup. This will also disable validation for projects imported via -l/--load.")
	public void exitAfterStartup() {
		exitAfterStartup = true;
		// Also switches on skipping validation for backup imports. This is a global setting that
		// affects files loaded with -l/--load.
		MelnevoBackupFileLoader.enableSkipValidationOnBackupImport();
	}

	/**
	 * Prunes the {@link AbapMelnevoSyncIndex} by removing all SAP system states. This is called at startup.
	 */
	private static void clearSapSystemUpdateIndex(IndexLayer indexLayer) throws StorageException {
		AbapMelnevoSyncIndex abapMelnevoSyncIndex = indexLayer.openGlobalIndex(AbapMelnevoSyncIndex.class);
		// All stored states are removed on every start, so none survive a restart.
		abapMelnevoSyncIndex.removeAllStates();
	}
}
