package com.melnevo.reportparser.parser.clover;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.melnevo.reportparser.parser.ReportParserException;

import java.util.Map;

import org.conqat.engine.sourcecode.coverage.CoverageInfoRetriever;
import org.conqat.engine.sourcecode.coverage.ELineCoverage;
import org.junit.jupiter.api.Test;

/** Tests the {@link CloverReportParser}. */
class CloverReportParserTest {

	@Test
	void parsesStatementAndMethodLines() throws ReportParserException {
		CoverageInfoRetriever retriever = new CoverageInfoRetriever();
		new CloverReportParser().parseCoverageReport("<coverage><project><file name=\"A.java\" path=\"src/A.java\">"
				+ "<line num=\"1\" count=\"2\" type=\"stmt\"/><line num=\"2\" count=\"0\" type=\"method\"/>"
				+ "<line num=\"3\" type=\"cond\" truecount=\"0\" falsecount=\"1\"/></file></project></coverage>",
				retriever);
		assertEquals(Map.of(1, ELineCoverage.FULLY_COVERED, 2, ELineCoverage.NOT_COVERED),
				retriever.getLineCoverageByFile().get("src/A.java").getLineCoverage());
	}

	/**
	 * Truncated XML must be reported as a ReportParserException.
	 */
	@Test
	void rejectsMalformedXml() {
		assertThrows(ReportParserException.class,
				() -> new CloverReportParser().parseCoverageReport("<coverage><file", new CoverageInfoRetriever()));
	}
}
