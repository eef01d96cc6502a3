/*
 * Parses a Cobertura XML report given as a string with a SAX pass through a CoberturaReportHandler
 * bound to the retriever, wrapping XML and read failures in a ReportParserException.
 */
package com.melnevo.reportparser.parser.cobertura;

import com.melnevo.reportparser.CoverageReportParserBase;
import com.melnevo.reportparser.parser.ReportParserException;

import java.io.IOException;

import org.conqat.engine.sourcecode.coverage.CoverageInfoRetriever;
import org.conqat.lib.commons.xml.XMLUtils;
import org.xml.sax.SAXException;

/**
 * Parser for Cobertura's XML format.
 */
public class CoberturaReportParser extends CoverageReportParserBase {

    /** {@inheritDoc} */
    @Override
    public void parseCoverageReport(String report, CoverageInfoRetriever retriever)
            throws ReportParserException {
        try {
            XMLUtils.parseSAX(XMLUtils.toInputSource(report), new CoberturaReportHandler(retriever));
        } catch (SAXException | IOException e) {
            // Unlike the Clover parser, no excerpt of the report is added; only the cause is kept.
            throw new ReportParserException(e);
        }
    }

}
