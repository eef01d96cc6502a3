/*
 * Passes a file's text to a consumer once at construction and again after each change. A daemon
 * thread waits on a watch service registered on the file's parent folder and rereads the file when
 * a create or modify event names it. update compares the text with what it last passed on, so
 * repeated events with unchanged content reach the consumer only once. close ends the watch thread
 * by closing the service.
 */
package com.melnevo.core.utils;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Objects;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Hands a file's content to a consumer at once and again whenever the content changes. */
public class FileWatcher {

	private static final Logger LOGGER = LogManager.getLogger();

	private final Path file;

	private final Consumer<String> consumer;

	private WatchService watchService;

	/** The content last handed over. */
	private String content;

	/** Constructor; hands over the current content and starts watching. */
	public FileWatcher(Path file, Consumer<String> consumer) {
		this.file = file.toAbsolutePath();
		this.consumer = consumer;
		// This runs before the watch service exists, so the consumer gets the current text even if
		// watching cannot start.
		update();
		try {
			watchService = this.file.getFileSystem().newWatchService();
			this.file.getParent().register(watchService, StandardWatchEventKinds.ENTRY_CREATE,
					StandardWatchEventKinds.ENTRY_MODIFY);
			Thread thread = new Thread(this::watch, "Watcher of " + file.getFileName());
			thread.setDaemon(true);
			thread.start();
		} catch (IOException e) {
			LOGGER.error("Cannot watch " + file + ": " + e.getMessage(), e);
		}
	}

	private void watch() {
		try {
			while (true) {
				WatchKey key = watchService.take();
				if (key.pollEvents().stream().anyMatch(event -> file.getFileName().equals(event.context()))) {
					update();
				}
				// Without the reset the key delivers no further events for the folder.
				key.reset();
			}
		} catch (InterruptedException | ClosedWatchServiceException e) {
			// closed
		}
	}

	private synchronized void update() {
		try {
			String newContent = Files.readString(file);
			// content starts as null and readString returns a string, so the first successful read
			// is always passed on.
			if (!Objects.equals(newContent, content)) {
				content = newContent;
				consumer.accept(newContent);
			}
		} catch (IOException e) {
			LOGGER.error("Cannot read " + file + ": " + e.getMessage(), e);
		}
	}

	/** Stops watching. */
	public void close() {
		try {
			if (watchService != null) {
				watchService.close();
			}
		} catch (IOException e) {
			LOGGER.warn("Cannot close the watcher of " + file + ": " + e.getMessage(), e);
		}
	}
}
