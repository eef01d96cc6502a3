package org.conqat.engine.sourcecode.coverage;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/** The line coverage of one file. */
public class LineCoverageInfo {

	/** Coverage per line number. */
	private final Map<Integer, ELineCoverage> lineCoverage = new TreeMap<>();

	/** Records the coverage of the line; if the line is already known, the better coverage is kept. */
	public void addLineCoverage(int line, ELineCoverage coverage) {
		lineCoverage.merge(line, coverage, (old, added) -> old.compareTo(added) <= 0 ? old : added);
	}

	/** Returns the coverage per line number, sorted by line. */
	public Map<Integer, ELineCoverage> getLineCoverage() {
		return Collections.unmodifiableMap(lineCoverage);
	}
}
