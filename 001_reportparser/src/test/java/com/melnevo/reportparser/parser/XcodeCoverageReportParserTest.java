package com.melnevo.reportparser.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.conqat.engine.sourcecode.coverage.CoverageInfoRetriever;
import org.conqat.engine.sourcecode.coverage.ELineCoverage;
import org.junit.jupiter.api.Test;

/** Tests the {@link XcodeCoverageReportParser}. */
class XcodeCoverageReportParserTest {

	@Test
	void parsesLinesAndCompositeStatements() {
		CoverageInfoRetriever retriever = new CoverageInfoRetriever();
		new XcodeCoverageReportParser().parseCoverageReport(
				"src/A.m:\n    1: *\n    2: 3\n    3: 0\n    4: 2[\n(1, 5, 2)\n(2, 9, 0)\n]\n", retriever);
		assertEquals(Map.of(2, ELineCoverage.FULLY_COVERED, 3, ELineCoverage.NOT_COVERED, 4,
				ELineCoverage.PARTIALLY_COVERED), retriever.getLineCoverageByFile().get("src/A.m").getLineCoverage());
	}
}
