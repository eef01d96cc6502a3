/*
 * Checks the Cobertura parser on a report with one class in src/A.java. Lines listed under a
 * method must be ignored in favour of the class-level lines. A branch line counts as partially
 * covered unless its condition-coverage starts with 100%.
 */
package com.melnevo.reportparser.parser.cobertura;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melnevo.reportparser.parser.ReportParserException;

import java.util.Map;

import org.conqat.engine.sourcecode.coverage.CoverageInfoRetriever;
import org.conqat.engine.sourcecode.coverage.ELineCoverage;
import org.junit.jupiter.api.Test;

/** Tests the {@link CoberturaReportParser}. */
class CoberturaReportParserTest {

	@Test
	void parsesClassLinesAndIgnoresMethodRepeats() throws ReportParserException {
		CoverageInfoRetriever retriever = new CoverageInfoRetriever();
		new CoberturaReportParser().parseCoverageReport("<?xml version=\"1.0\"?><!DOCTYPE coverage SYSTEM "
				+ "\"http://cobertura.sourceforge.net/xml/coverage-04.dtd\"><coverage><packages><package><classes>"
				+ "<class name=\"A\" filename=\"src/A.java\"><methods><method name=\"m\"><lines>"
				+ "<line number=\"2\" hits=\"1\" branch=\"false\"/></lines></method></methods><lines>"
				+ "<line number=\"1\" hits=\"3\" branch=\"true\" condition-coverage=\"100% (2/2)\"/>"
				+ "<line number=\"2\" hits=\"0\" branch=\"false\"/>"
				+ "<line number=\"3\" hits=\"1\" branch=\"true\" condition-coverage=\"50% (1/2)\"/>"
				+ "</lines></class></classes></package></packages></coverage>", retriever);
		assertEquals(Map.of(1, ELineCoverage.FULLY_COVERED, 2, ELineCoverage.NOT_COVERED, 3,
				ELineCoverage.PARTIALLY_COVERED), retriever.getLineCoverageByFile().get("src/A.java").getLineCoverage());
	}
}
