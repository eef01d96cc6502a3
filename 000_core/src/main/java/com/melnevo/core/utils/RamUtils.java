package com.melnevo.core.utils;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Locale;

import org.conqat.lib.commons.string.StringUtils;

/** Checks the JVM's heap against what the workers need. */
public class RamUtils {

	private static final String XMX_PREFIX = "-Xmx";

	/** Heap needed by the server without workers, in MB. */
	private static final long BASE_RAM_MB = 1024;

	/** Heap needed per worker, in MB. */
	private static final long RAM_PER_WORKER_MB = 1024;

	/** Returns the maximum heap like an -Xmx value: the JVM's last -Xmx argument, else its max memory in MB. */
	public static String getXmxArgument() {
		List<String> arguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
		for (int i = arguments.size() - 1; i >= 0; i--) {
			if (arguments.get(i).startsWith(XMX_PREFIX)) {
				return arguments.get(i).substring(XMX_PREFIX.length());
			}
		}
		return Runtime.getRuntime().maxMemory() / (1024 * 1024) + "m";
	}

	/** Parses a heap size (-Xmx optional; k/m/g/t suffix, else bytes) to MB; NumberFormatException if invalid. */
	public static long getRamSizeMB(String xmx) {
		String size = StringUtils.stripPrefix(xmx.strip(), XMX_PREFIX).toLowerCase(Locale.ROOT);
		int shift = 10 * ("kmgt".indexOf(size.isEmpty() ? ' ' : size.charAt(size.length() - 1)) + 1);
		String digits = shift == 0 ? size : size.substring(0, size.length() - 1);
		return (Long.parseLong(digits) << shift) >> 20;
	}

	/** Returns whether the heap suffices: a fixed base plus a fixed amount per worker. */
	public static boolean hasSufficientRam(int workers, long ramMB) {
		return ramMB >= BASE_RAM_MB + workers * RAM_PER_WORKER_MB;
	}
}
