package com.melnevo.ui;

import com.melnevo.core.authenticate.AuthenticationManager;
import com.melnevo.core.index.IndexLayer;
import com.melnevo.core.index.ProjectIndex;
import com.melnevo.core.metrics.schema.MetricDirectorySchema;
import com.melnevo.core.metrics.schema.MetricDirectorySchemaEntry;
import com.melnevo.core.user.User;
import com.melnevo.core.user.UserIndex;
import com.melnevo.index.backup.snapshot.StorageSnapshotBackupUtils;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.conqat.engine.commons.util.JsonUtils;
import org.conqat.engine.index.shared.InternalProjectId;
import org.conqat.engine.index.shared.ProjectInfo;
import org.conqat.engine.index.shared.PublicProjectId;
import org.conqat.engine.persistence.cache.StorageCacheRegistry;
import org.conqat.engine.persistence.config.DatabaseConfiguration;
import org.conqat.engine.persistence.config.DatabaseConfiguration.EDatabaseType;
import org.conqat.engine.persistence.distribution.LocalMessageBroker;

/** Runs Melnevo as its users do: {@link MelnevoStarter} in its own JVM, in a working directory with a config folder. */
public class MelnevoProcess implements AutoCloseable {

	/** The working directory. */
	public final File dir;

	/** The HTTP port, bound on 127.0.0.1. */
	public final int port;

	/** Standard out and error of the process. */
	public final StringBuffer output = new StringBuffer();

	/**
	 * Null until the first start; close() tolerates that.
	 */
	private Process process;

	/** Writes config/melnevo.properties (MEMORY database, a free port on 127.0.0.1) plus the given lines. */
	public MelnevoProcess(File dir, String... properties) throws IOException {
		this.dir = dir;
		// Port 0 picks a free port. It is released before the server binds it, so another process
		// could take it in between.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		write("config/melnevo.properties", "server.port=" + port + "\nserver.bind-address=127.0.0.1\n"
				+ "database.type=MEMORY\n" + String.join("\n", properties));
	}

	/** Writes a file below the working directory. */
	public File write(String path, String content) throws IOException {
		File file = new File(dir, path);
		// Creates missing folders such as config/. If that fails, the write below throws.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), content);
		return file;
	}

	/**
	 * Ends the process started before, then starts the process with the JVM options and arguments (separated by "--");
	 * returns once it started or ended.
	 */
	public MelnevoProcess start(String... jvmOptionsAndArgs) throws IOException, InterruptedException {
		// Only one server at a time may hold the port, so a restart first ends the previous
		// process. Restarts reuse the same directory and port.
		close();
		// Uses the same java executable and classpath as the test JVM, and falls back to "java"
		// when the command is unknown.
		List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElse("java"), "-cp",
				System.getProperty("java.class.path")));
		// For ("-Dx", "--", "-b", "f") the separator is at 1, giving JVM options ["-Dx"] and
		// arguments ["-b", "f"]. Without "--" it is -1: max(-1, 0) = 0 takes no options, and
		// subList(0, length) takes everything as arguments.
		int separator = List.of(jvmOptionsAndArgs).indexOf("--");
		command.addAll(List.of(jvmOptionsAndArgs).subList(0, Math.max(separator, 0)));
		command.add(MelnevoStarter.class.getName());
		command.addAll(List.of(jvmOptionsAndArgs).subList(separator + 1, jvmOptionsAndArgs.length));
		// The working directory makes relative config/ paths resolve in dir. Error output is
		// merged so both streams land in output.
		process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		// Draining the pipe keeps the child from blocking on a full buffer. As a daemon, the
		// reader never keeps the test JVM alive.
		Thread reader = new Thread(() -> process.inputReader(StandardCharsets.UTF_8).lines()
				.forEach(line -> output.append(line).append('\n')));
		reader.setDaemon(true);
		reader.start();
		long end = System.currentTimeMillis() + 60_000;
		// Returns on "Listening on", process exit or after 60 s without failing, so callers must
		// check the outcome themselves.
		while (!output.toString().contains("Listening on") && process.isAlive() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		return this;
	}

	/** Waits for the process to end and returns its exit code. */
	public int waitFor() throws InterruptedException {
		// If the process still runs after 60 s, exitValue below throws
		// IllegalThreadStateException.
		process.waitFor(60, TimeUnit.SECONDS);
		// The reader can still be appending the last lines after the exit, so this pause lets
		// output catch up.
		Thread.sleep(200);
		return process.exitValue();
	}

	/** Sends the request to the server, with the Basic credentials "user:password" unless they are null. */
	public HttpResponse<String> send(HttpRequest.Builder request, String credentials)
			throws IOException, InterruptedException {
		if (credentials != null) {
			request.header("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/** Sends a GET request for the path as admin. */
	public HttpResponse<String> get(String path) throws IOException, InterruptedException {
		return send(HttpRequest.newBuilder(uri(path)), "admin:admin");
	}

	/** Returns the URI of the path on the server. */
	public URI uri(String path) {
		return URI.create("http://127.0.0.1:" + port + "/" + path);
	}

	/**
	 * Writes a backup holding one project with the public id and its CODE metric schema, the projects without any data
	 * and the user bob (password bob) who has no permissions.
	 */
	public static File writeProjectBackup(File zip, String projectId, String... projectsWithoutData) throws Exception {
		LocalMessageBroker broker = new LocalMessageBroker();
		IndexLayer layer = new IndexLayer(new DatabaseConfiguration(EDatabaseType.MEMORY, zip, null)
				.createStorageSystemProvider(1), StorageCacheRegistry.createCacheProvider(broker), broker, zip);
		InternalProjectId internalId = new InternalProjectId(UUID.randomUUID());
		layer.openGlobalIndex(ProjectIndex.class).putProject(new ProjectInfo(internalId, null, projectId,
				Set.of(new PublicProjectId(projectId)), null, "", 0, null));
		for (String emptyId : projectsWithoutData) {
			layer.openGlobalIndex(ProjectIndex.class).putProject(new ProjectInfo(new InternalProjectId(UUID.randomUUID()),
					null, emptyId, Set.of(new PublicProjectId(emptyId)), null, "", 0, null));
		}
		// The schema is stored raw under the index name and key CODE, as JSON from the shared
		// mapper.
		layer.openProjectStorageSystem(internalId).put("MetricDirectorySchemaIndex", "CODE", JsonUtils.getObjectMapper()
				.writeValueAsBytes(new MetricDirectorySchema(List.of(new MetricDirectorySchemaEntry("Files"),
						new MetricDirectorySchemaEntry("Clone Units")))));
		layer.openGlobalIndex(UserIndex.class).setUser(new User("bob", "Bob", AuthenticationManager.BUILT_IN_AUTHENTICATOR,
				AuthenticationManager.hashPassword("bob".toCharArray()), Set.of()), broker);
		StorageSnapshotBackupUtils.writeSnapshotBackup(zip, layer);
		return zip;
	}

	@Override
	public void close() {
		if (process != null) {
			// Waiting for the exit makes sure the port is free before the next start.
			process.destroyForcibly().onExit().join();
		}
	}
}
