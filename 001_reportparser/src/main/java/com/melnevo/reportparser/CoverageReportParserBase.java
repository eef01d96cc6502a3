package com.melnevo.reportparser;

import com.melnevo.reportparser.parser.ReportParserException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.sourcecode.coverage.CoverageInfoRetriever;

/** Base class of the parsers that turn a coverage report into line coverage per file. */
public abstract class CoverageReportParserBase {

	/** Logger. */
	protected static final Logger LOGGER = LogManager.getLogger();

	/** Parses the report and adds the line coverage of each file it names to the retriever. */
	public abstract void parseCoverageReport(String report, CoverageInfoRetriever retriever)
			throws ReportParserException;
}
