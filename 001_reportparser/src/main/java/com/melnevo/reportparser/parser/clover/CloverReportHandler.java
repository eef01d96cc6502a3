package com.melnevo.reportparser.parser.clover;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.sourcecode.coverage.CoverageInfoRetriever;
import org.conqat.engine.sourcecode.coverage.ELineCoverage;
import org.conqat.engine.sourcecode.coverage.LineCoverageInfo;
import org.conqat.lib.commons.assertion.CCSMAssert;
import org.conqat.lib.commons.xml.OfflineSaxHandlerBase;
import org.xml.sax.Attributes;

/**
 * A SAX XML reader for Clover's line coverage XML format.
 */
public class CloverReportHandler extends OfflineSaxHandlerBase {

	/** Logger. */
	private static final Logger LOGGER = LogManager.getLogger();

	/** Element encoding the clover for a file. */
	private static final String FILE_ELEMENT = "file";

	/** Element encoding the clover for a line. */
	private static final String LINE_ELEMENT = "line";

	/** Name attribute. */
	private static final String NAME_ATTRIBUTE = "name";

	/** Path attribute. */
	private static final String PATH_ATTRIBUTE = "path";

	/** Line number attribute. */
	private static final String LINE_NUMBER_ATTRIBUTE = "num";

	/** Line execution count attribute. */
	private static final String COUNT_ATTRIBUTE = "count";

	/** Type of line element. */
	private static final String TYPE_ATTRIBUTE = "type";

	/** Type identifier for line-element describing conditional coverage. */
	private static final String CONDITIONAL_TYPE = "cond";

	/** Type identifier for line-element describing method coverage. */
	private static final String METHOD_TYPE = "method";

	/** Type identifier for line-element describing statement coverage. */
	private static final String STATEMENT_TYPE = "stmt";

	/** The object to notify about read coverage information. */
	private final CoverageInfoRetriever lineCoverageInfoRetriever;

	/** The coverage information for the current file. */
	private LineCoverageInfo currentLineCoverage;

	/** Constructor. */
	public CloverReportHandler(CoverageInfoRetriever lineCoverageInfoRetriever) {
		// Rejecting a null retriever here makes the error show up when the handler is built, not
		// at the first file element.
		CCSMAssert.isNotNull(lineCoverageInfoRetriever);
		this.lineCoverageInfoRetriever = lineCoverageInfoRetriever;
	}

	/** {@inheritDoc} */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Only file and line elements are handled. Every other element is ignored.
		switch (qName) {
		case FILE_ELEMENT:
			// The path attribute wins. The name attribute is used only when path is absent.
			String fileName = attributes.getValue(PATH_ATTRIBUTE);
			if (fileName == null) {
				fileName = attributes.getValue(NAME_ATTRIBUTE);
			}
			// Each file element replaces the current target, so later line elements go to the most
			// recently opened file.
			currentLineCoverage = lineCoverageInfoRetriever.getOrCreateLineCoverageInfo(fileName);
			break;
		case LINE_ELEMENT:
			parseLineElement(attributes);
			break;
		}
	}

	/** Parses a line element. */
	private void parseLineElement(Attributes attributes) {
		// The num attribute must be a decimal integer, or parseInt throws NumberFormatException.
		int lineNumber = Integer.parseInt(attributes.getValue(LINE_NUMBER_ATTRIBUTE));

		String type = attributes.getValue(TYPE_ATTRIBUTE);
		switch (type) {
		case CONDITIONAL_TYPE:
			// we ignore this
			break;
		case METHOD_TYPE:
		case STATEMENT_TYPE:
			// Method and statement entries both feed the same per-line coverage. Conditional
			// entries never do.
			currentLineCoverage.addLineCoverage(lineNumber, parseCoverage(attributes));
			break;
		default:
			// An unknown type is logged and skipped, so the rest of the report is still read.
			LOGGER.error("Found unknown line element type in Clover report: {}", type);
			break;
		}
	}

	/** Parses coverage information (count attribute) from a line element. */
	private static ELineCoverage parseCoverage(Attributes attributes) {
		// Count is parsed as a long and only its sign matters. For example, count 3 gives
		// FULLY_COVERED and count 0 gives NOT_COVERED. Partial coverage is never produced.
		if (Long.parseLong(attributes.getValue(COUNT_ATTRIBUTE)) > 0) {
			return ELineCoverage.FULLY_COVERED;
		}
		return ELineCoverage.NOT_COVERED;
	}

}
