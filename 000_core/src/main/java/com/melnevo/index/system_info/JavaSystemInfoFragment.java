package com.melnevo.index.system_info;

import java.util.Map;

/** The Java runtime of the process. */
public class JavaSystemInfoFragment implements ISystemInfoFragment {

	@Override
	public Map<String, Object> collect() {
		Runtime runtime = Runtime.getRuntime();
		return Map.of("java", toJavaInfo(), "processors", runtime.availableProcessors(), "maxMemoryMB",
				runtime.maxMemory() >> 20, "usedMemoryMB", (runtime.totalMemory() - runtime.freeMemory()) >> 20);
	}

	/** Returns the Java version, vendor and VM. */
	public String toJavaInfo() {
		return System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ", "
				+ System.getProperty("java.vm.name") + ")";
	}
}
