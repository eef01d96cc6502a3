/*
 * Parses a Clover XML report held in a string by streaming it through a CloverReportHandler, which
 * records each file's statement and method line coverage into the given retriever; XML and read
 * failures become a ReportParserException.
 */
package com.melnevo.reportparser.parser.clover;

import com.melnevo.reportparser.CoverageReportParserBase;
import com.melnevo.reportparser.parser.ReportParserException;

import java.io.IOException;

import org.conqat.engine.sourcecode.coverage.CoverageInfoRetriever;
import org.conqat.lib.commons.string.StringUtils;
import org.conqat.lib.commons.xml.XMLUtils;
import org.xml.sax.SAXException;

/**
 * A parser for Clover's XML format.
 */
public class CloverReportParser extends CoverageReportParserBase {

	/** {@inheritDoc} */
	@Override
	public void parseCoverageReport(String report, CoverageInfoRetriever retriever)
			throws ReportParserException {
		try {
			// Coverage reaches the retriever during parsing, so a failure part-way leaves earlier
			// files already recorded.
			XMLUtils.parseSAX(XMLUtils.toInputSource(report), new CloverReportHandler(retriever));
		} catch (SAXException | IOException e) {
			// The message quotes the report's start, cut to 50 characters, so the failing input
			// can be recognized.
			throw new ReportParserException("Error parsing coverage report. Content starting with '"
					+ StringUtils.truncateWithEllipsis(report, 50) + "'", e);
		}
	}
}
