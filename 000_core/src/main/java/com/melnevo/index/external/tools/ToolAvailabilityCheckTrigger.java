package com.melnevo.index.external.tools;

import com.melnevo.core.analysis.trigger.PrivilegedTriggerBase;
import com.melnevo.core.index.IndexLayer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Checks that the external tools the server calls can be run, logging each one's version or the problem. */
public class ToolAvailabilityCheckTrigger extends PrivilegedTriggerBase {

	private static final Logger LOGGER = LogManager.getLogger();

	/** The external tools, each called with {@code --version}. */
	private static final List<String> TOOLS = List.of("git");

	@Override
	public void run(IndexLayer indexLayer) {
		for (String tool : TOOLS) {
			try {
				Process process = new ProcessBuilder(tool, "--version").redirectErrorStream(true).start();
				String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).strip();
				if (process.waitFor() != 0) {
					LOGGER.warn("Tool {} is not usable: {}", tool, output);
				} else {
					LOGGER.info("Tool {} is available: {}", tool, output);
				}
			} catch (IOException e) {
				LOGGER.warn("Tool {} is not available: {}", tool, e.getMessage());
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
