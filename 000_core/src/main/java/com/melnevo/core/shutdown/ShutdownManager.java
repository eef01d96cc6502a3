package com.melnevo.core.shutdown;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Runs the registered hooks, in order, from one JVM shutdown hook. */
public class ShutdownManager {

	private static final Logger LOGGER = LogManager.getLogger();

	private static final ShutdownManager INSTANCE = new ShutdownManager();

	private final List<Runnable> hooks = new CopyOnWriteArrayList<>();

	private ShutdownManager() {
		Runtime.getRuntime().addShutdownHook(new Thread(this::runHooks, "Shutdown"));
	}

	/** Returns the single instance. */
	public static ShutdownManager getInstance() {
		return INSTANCE;
	}

	/** Adds a hook to run when the JVM shuts down. */
	public void addShutdownHook(Runnable hook) {
		hooks.add(hook);
	}

	private void runHooks() {
		for (Runnable hook : hooks) {
			try {
				hook.run();
			} catch (RuntimeException e) {
				LOGGER.error("Shutdown hook failed: " + e.getMessage(), e);
			}
		}
	}
}
