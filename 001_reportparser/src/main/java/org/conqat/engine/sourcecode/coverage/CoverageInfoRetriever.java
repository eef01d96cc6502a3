package org.conqat.engine.sourcecode.coverage;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Collects the line coverage of the files a coverage report names. */
public class CoverageInfoRetriever {

	/** Line coverage per file, in the order the files were first seen. */
	private final Map<String, LineCoverageInfo> coverageByFile = new LinkedHashMap<>();

	/** Returns the line coverage of the file, creating an empty one for a file not seen before. */
	public LineCoverageInfo getOrCreateLineCoverageInfo(String file) {
		return coverageByFile.computeIfAbsent(file, key -> new LineCoverageInfo());
	}

	/** Returns the line coverage per file. */
	public Map<String, LineCoverageInfo> getLineCoverageByFile() {
		return Collections.unmodifiableMap(coverageByFile);
	}
}
