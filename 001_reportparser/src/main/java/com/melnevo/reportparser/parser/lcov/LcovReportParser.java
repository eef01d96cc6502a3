/*
 * Reads an LCOV info report by handing the whole text to a new LcovReportHandler, which records
 * per-line coverage into the retriever.
 */
package com.melnevo.reportparser.parser.lcov;

import com.melnevo.reportparser.CoverageReportParserBase;
import com.melnevo.reportparser.parser.ReportParserException;

import org.conqat.engine.sourcecode.coverage.CoverageInfoRetriever;

/** This parser reads coverage reports in the LCOV info format. */
public class LcovReportParser extends CoverageReportParserBase {

	@Override
	public void parseCoverageReport(String report, CoverageInfoRetriever retriever) throws ReportParserException {
		// A new handler per call keeps its current-file and counter state from carrying over
		// between reports.
		new LcovReportHandler(retriever)
				.handleReport(report);
	}
}
