package com.melnevo.reportparser.parser.lcov;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.melnevo.reportparser.parser.ReportParserException;

import java.util.Map;

import org.conqat.engine.sourcecode.coverage.CoverageInfoRetriever;
import org.conqat.engine.sourcecode.coverage.ELineCoverage;
import org.junit.jupiter.api.Test;

/** Tests the {@link LcovReportParser}. */
class LcovReportParserTest {

	@Test
	void parsesLinesAndBranches() throws ReportParserException {
		CoverageInfoRetriever retriever = new CoverageInfoRetriever();
		new LcovReportParser().parseCoverageReport("TN:\nSF:./src/a.c\nDA:1,5\nDA:2,0\nBRDA:3,0,0,1\nBRDA:3,0,1,-\n"
				+ "DA:3,1\nDA:4,99999999999999999999\nDA:1,0\nend_of_record\n", retriever);
		assertEquals(Map.of(1, ELineCoverage.FULLY_COVERED, 2, ELineCoverage.NOT_COVERED, 3,
				ELineCoverage.PARTIALLY_COVERED, 4, ELineCoverage.NOT_COVERED),
				retriever.getLineCoverageByFile().get("src/a.c").getLineCoverage());
	}

	/**
	 * A DA line before any SF line, and a count that is not a number, must both raise
	 * ReportParserException.
	 */
	@Test
	void rejectsMalformedReports() {
		assertThrows(ReportParserException.class,
				() -> new LcovReportParser().parseCoverageReport("DA:1,1\nend_of_record\n", new CoverageInfoRetriever()));
		assertThrows(ReportParserException.class, () -> new LcovReportParser()
				.parseCoverageReport("SF:a.c\nDA:1,x1\nend_of_record\n", new CoverageInfoRetriever()));
	}
}
