package com.melnevo.core.runtime.api;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** Identifies this process within the cluster. */
public class ProcessIdManager {

	private static final String PROCESS_ID = hostName() + "-" + ProcessHandle.current().pid();

	/** Returns the host name and process id of this process. */
	public static String getProcessId() {
		return PROCESS_ID;
	}

	private static String hostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}
}
