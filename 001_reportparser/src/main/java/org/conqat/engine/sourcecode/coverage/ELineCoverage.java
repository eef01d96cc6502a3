package org.conqat.engine.sourcecode.coverage;

/** The coverage of a source line, from best to worst. */
public enum ELineCoverage {

	/** Everything on the line was executed. */
	FULLY_COVERED,

	/** The line was executed, but not all of its branches. */
	PARTIALLY_COVERED,

	/** The line was not executed. */
	NOT_COVERED
}
