package org.conqat.engine.core.logging;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Shared loggers. */
public final class LoggingUtils {

	/** Logger for operational events such as start and shutdown. */
	public static final Logger OPERATIONS_LOGGER = LogManager.getLogger("com.melnevo.operations");

	private LoggingUtils() {
	}
}
