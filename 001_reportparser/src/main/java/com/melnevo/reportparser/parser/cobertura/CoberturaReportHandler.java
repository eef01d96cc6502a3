package com.melnevo.reportparser.parser.cobertura;

import org.conqat.engine.sourcecode.coverage.CoverageInfoRetriever;
import org.conqat.engine.sourcecode.coverage.ELineCoverage;
import org.conqat.engine.sourcecode.coverage.LineCoverageInfo;
import org.conqat.lib.commons.assertion.CCSMAssert;
import org.conqat.lib.commons.xml.OfflineSaxHandlerBase;
import org.xml.sax.Attributes;

/**
 * A SAX XML reader for Cobertura's line coverage XML format.
 */
public class CoberturaReportHandler extends OfflineSaxHandlerBase {

	/** Element encoding the coverage of a class (and thus its file). */
	private static final String CLASS_ELEMENT = "class";

	/** Element grouping the lines of a method; the class lists the same lines again. */
	private static final String METHOD_ELEMENT = "method";

	/** Element encoding the coverage of a line. */
	private static final String LINE_ELEMENT = "line";

	/** File name attribute of a class. */
	private static final String FILENAME_ATTRIBUTE = "filename";

	/** Line number attribute. */
	private static final String NUMBER_ATTRIBUTE = "number";

	/** Line execution count attribute. */
	private static final String HITS_ATTRIBUTE = "hits";

	/** Attribute telling whether the line holds a branch. */
	private static final String BRANCH_ATTRIBUTE = "branch";

	/** Attribute with the branch coverage, e.g. "50% (1/2)". */
	private static final String CONDITION_COVERAGE_ATTRIBUTE = "condition-coverage";

	/** The object to notify about read coverage information. */
	private final CoverageInfoRetriever lineCoverageInfoRetriever;

	/** The coverage information for the current file. */
	private LineCoverageInfo currentLineCoverage;

	/** Whether the parser is inside a method element. */
	private boolean inMethod = false;

	/** Constructor. */
	public CoberturaReportHandler(CoverageInfoRetriever lineCoverageInfoRetriever) {
		CCSMAssert.isNotNull(lineCoverageInfoRetriever);
		this.lineCoverageInfoRetriever = lineCoverageInfoRetriever;
	}

	/** {@inheritDoc} */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		switch (qName) {
		case CLASS_ELEMENT:
			currentLineCoverage = lineCoverageInfoRetriever
					.getOrCreateLineCoverageInfo(attributes.getValue(FILENAME_ATTRIBUTE));
			break;
		case METHOD_ELEMENT:
			inMethod = true;
			break;
		case LINE_ELEMENT:
			if (!inMethod) {
				currentLineCoverage.addLineCoverage(Integer.parseInt(attributes.getValue(NUMBER_ATTRIBUTE)),
						parseCoverage(attributes));
			}
			break;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void endElement(String uri, String localName, String qName) {
		if (METHOD_ELEMENT.equals(qName)) {
			inMethod = false;
		}
	}

	/** Parses the coverage of a line element. */
	private static ELineCoverage parseCoverage(Attributes attributes) {
		if (Long.parseLong(attributes.getValue(HITS_ATTRIBUTE)) == 0) {
			return ELineCoverage.NOT_COVERED;
		}
		String conditionCoverage = attributes.getValue(CONDITION_COVERAGE_ATTRIBUTE);
		if (Boolean.parseBoolean(attributes.getValue(BRANCH_ATTRIBUTE)) && conditionCoverage != null
				&& !conditionCoverage.startsWith("100%")) {
			return ELineCoverage.PARTIALLY_COVERED;
		}
		return ELineCoverage.FULLY_COVERED;
	}
}
