package com.melnevo.reportparser.parser.lcov;

import com.melnevo.reportparser.parser.ReportParserException;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.sourcecode.coverage.CoverageInfoRetriever;
import org.conqat.engine.sourcecode.coverage.ELineCoverage;
import org.conqat.engine.sourcecode.coverage.LineCoverageInfo;
import org.conqat.lib.commons.assertion.CCSMAssert;
import org.conqat.lib.commons.collections.CounterSet;

/** Processes the contents of an LCOV report. */
public class LcovReportHandler {

	private static final Logger LOGGER = LogManager.getLogger(LcovReportHandler.class.getName());

	/** Prefix of a line naming the source file. */
	private static final String SF = "SF:";
	private static final int SF_LENGTH = SF.length();

	/** Prefix of a line with line coverage information. */
	private static final String DA = "DA:";
	private static final int DA_LENGTH = DA.length();

	/** Prefix of a line with branch coverage information. */
	private static final String BRDA = "BRDA:";
	private static final int BRDA_LENGTH = BRDA.length();

	/** Marker for the end of a file record. */
	private static final String END_OF_RECORD = "end_of_record";

	private final CoverageInfoRetriever lineCoverageInfoRetriever;

	/**
	 * Stays null until the first "SF:" line, so any "DA:", "BRDA:" or "end_of_record" line before
	 * it makes the parse fail.
	 */
	private String currentFile = null;

	/** Counts the taken branches per line number. */
	private final CounterSet<Integer> lineToBranchesTaken = new CounterSet<>();

	/** Counts the branches not taken per line number. */
	private final CounterSet<Integer> lineToBranchesNotTaken = new CounterSet<>();

	/** Maps line number to execution count. */
	private final Map<Integer, Long> lineToExecutions = new HashMap<>();

	/** Initialize. */
	public LcovReportHandler(CoverageInfoRetriever lineCoverageInfoRetriever) {
		CCSMAssert.isNotNull(lineCoverageInfoRetriever);
		this.lineCoverageInfoRetriever = lineCoverageInfoRetriever;
	}

	/** Process text as LCOV report. */
	public void handleReport(String report) throws ReportParserException {
		// Offsets are character positions in the report. Line numbers start at 1 and are used only
		// in error messages.
		int startOfCurrentLineOffset = 0;
		int currentLine = 1;

		// Stops once processNextLine returns -1, which happens when no '\n' follows the current
		// position.
		while (startOfCurrentLineOffset >= 0) {
			startOfCurrentLineOffset = processNextLine(report, startOfCurrentLineOffset, currentLine);
			currentLine++;
		}
	}

	/**
	 * Processes one line to parse a single entry.
	 * 
	 * @param currentLine
	 *            The line number to report to the user.
	 * @param startOfCurrentLineOffset
	 *            The offset of the first character of the current line in the string that is being parsed.
	 * @return The offset at which to continue parsing, or -1 if at end of report
	 */
	private int processNextLine(String report, int startOfCurrentLineOffset, int currentLine)
			throws ReportParserException {

		if (report.startsWith(SF, startOfCurrentLineOffset)) {
			return processFileName(report, startOfCurrentLineOffset);
		}

		if (report.startsWith(DA, startOfCurrentLineOffset)) {
			requireCurrentFile(currentLine);
			return processCoverageInfoLine(report, startOfCurrentLineOffset, currentLine);
		}

		if (report.startsWith(BRDA, startOfCurrentLineOffset)) {
			requireCurrentFile(currentLine);
			return processBranchCoverageInfoLine(report, startOfCurrentLineOffset, currentLine);
		}

		// After the record is flushed, control falls through to the generic skip to the next line.
		if (report.startsWith(END_OF_RECORD, startOfCurrentLineOffset)) {
			requireCurrentFile(currentLine);
			processEndOfRecord();
		}

		// Skip to the beginning of the next line.
		int startOfNextLine = report.indexOf('\n', startOfCurrentLineOffset);
		if (startOfNextLine < 0) {
			return -1;
		}
		return startOfNextLine + 1;
	}

	/**
	 * Process a line with file path information. A leading "./" is stripped from the path and the branch counters are
	 * reset.
	 */
	private int processFileName(String report, int startOfCurrentLineOffset) {
		int fileStartOffset = startOfCurrentLineOffset + SF_LENGTH;
		if (report.startsWith("./", fileStartOffset)) {
			fileStartOffset += "./".length();
		}
		int endOfLine = report.indexOf('\n', fileStartOffset);
		int fileEndOffset = getOffsetForLastCharacterBeforeEndOfLine(report, endOfLine);
		currentFile = report.substring(fileStartOffset, fileEndOffset);
		// Branch counters are reset per file here, not at "end_of_record". Line executions are
		// cleared when the record ends.
		lineToBranchesTaken.clear();
		lineToBranchesNotTaken.clear();
		return endOfLine + 1;
	}

	/**
	 * Process a line with line coverage information. We don't process this directly as we want to handle possible
	 * duplicated lines.
	 */
	private int processCoverageInfoLine(String report, int startOfCurrentLineOffset, int currentLine)
			throws ReportParserException {
		int numberStartOffset = startOfCurrentLineOffset + DA_LENGTH;
		// The search starts at the line start, so it finds the first comma after "DA:", which ends
		// the line number.
		int separatorOffset = report.indexOf(',', startOfCurrentLineOffset);
		int endOfLine = report.indexOf('\n', separatorOffset);
		int secondNumberEndOffset = getOffsetForLastCharacterBeforeEndOfLine(report, endOfLine);

		// check if there is a checksum present
		int nextCommaOffset = report.indexOf(',', separatorOffset + 1);
		if (nextCommaOffset >= 0 && nextCommaOffset < secondNumberEndOffset) {
			secondNumberEndOffset = nextCommaOffset;
		}

		int line = (int) parseNumber(report.substring(numberStartOffset, separatorOffset), "line number", currentLine);
		long executionCount = parseNumber(report.substring(separatorOffset + 1, secondNumberEndOffset),
				"execution count", currentLine);
		// Repeated DA entries for the same line are summed. For example, "DA:5,2" and "DA:5,3"
		// give 5.
		lineToExecutions.merge(line, executionCount, Long::sum);
		return endOfLine + 1;
	}

	/**
	 * Process a line with branch coverage information. We don't process this directly as we want to handle possible
	 * duplicated lines.
	 */
	private int processBranchCoverageInfoLine(String report, int startOfCurrentLineOffset, int currentLine)
			throws ReportParserException {
		// The format is BRDA:<line>,<block>,<branch>,<taken>. Only the line number and the last
		// field are used.
		int numberStartOffset = startOfCurrentLineOffset + BRDA_LENGTH;
		int separatorOffset = report.indexOf(',', startOfCurrentLineOffset);
		int secondComma = report.indexOf(',', separatorOffset + 1);
		int thirdComma = report.indexOf(',', secondComma + 1);
		int endOfLine = report.indexOf('\n', thirdComma + 1);

		int line = (int) parseNumber(report.substring(numberStartOffset, separatorOffset), "line number", currentLine);
		long executionCount = parseNumber(
				report.substring(thirdComma + 1, getOffsetForLastCharacterBeforeEndOfLine(report, endOfLine)),
				"execution count", currentLine);
		// Each BRDA entry counts once, either as taken or as not taken. A taken value of "-"
		// parses as 0 and counts as not taken.
		if (executionCount > 0) {
			lineToBranchesTaken.inc(line);
		} else {
			lineToBranchesNotTaken.inc(line);
		}
		return endOfLine + 1;
	}

	/** Process "end_of_record". For each line detected so far, record its coverage. */
	private void processEndOfRecord() {
		// Coverage is written only here. DA data after the last "end_of_record" is never recorded.
		LineCoverageInfo lineCoverageInfo = lineCoverageInfoRetriever.getOrCreateLineCoverageInfo(currentFile);
		lineToExecutions.forEach((line, executionCount) -> lineCoverageInfo.addLineCoverage(line,
				getLineCoverage(line, executionCount)));
		lineToExecutions.clear();
	}

	/**
	 * Returns the offset for the last character before the end of line. If end of line character (\n) is preceded by a
	 * carriage return (\r), the offset will be one character earlier.
	 */
	private static int getOffsetForLastCharacterBeforeEndOfLine(String report, int newLineCharacterOffset) {
		int offsetForLastCharacterBeforeEndOfline = newLineCharacterOffset;
		// Handles CRLF endings. In "SF:a.c\r\n" the returned offset is that of '\r', so the path
		// excludes it.
		if (report.charAt(offsetForLastCharacterBeforeEndOfline - 1) == '\r') {
			offsetForLastCharacterBeforeEndOfline = offsetForLastCharacterBeforeEndOfline - 1;
		}
		return offsetForLastCharacterBeforeEndOfline;
	}

	/** Ensure that {@link #currentFile} is not <code>null</code>. */
	private void requireCurrentFile(int reportLineNumber) throws ReportParserException {
		if (currentFile == null) {
			throw new ReportParserException("Parse error. No file for coverage info in line " + reportLineNumber);
		}
	}

	/** Compute the {@link ELineCoverage} from the data passed. */
	private ELineCoverage getLineCoverage(int line, long executionCount) {
		// A line is partial only if it was executed and has at least one taken and one not-taken
		// branch. An executed line without branch data is fully covered.
		if (executionCount > 0) {
			if (lineToBranchesTaken.getValue(line) > 0 && lineToBranchesNotTaken.getValue(line) > 0) {
				return ELineCoverage.PARTIALLY_COVERED;
			}
			return ELineCoverage.FULLY_COVERED;
		}
		return ELineCoverage.NOT_COVERED;
	}

	/**
	 * Parse number from string. If the number cannot be parsed, throws an exception with an appropriate error message.
	 * Interprets "-" as 0.
	 */
	private static long parseNumber(String s, String numberName, int lineNumber) throws ReportParserException {
		// LCOV writes "-" for a branch that was never evaluated.
		if ("-".equals(s)) {
			return 0;
		}

		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			try {
				// A value that is a valid integer but exceeds a long is logged and treated as 0.
				// Any other text fails with the original parse message.
				BigInteger largeValue = new BigInteger(s);
				LOGGER.error(
						"LCOV report contains {} of value {} which is larger than a Java long. "
								+ "This indicates memory corruption in the tested application. As a conservative strategy "
								+ "the execution count will be set to 0. Any other execution counts may be corrupted as "
								+ "well and consequently the contained coverage may not represent the actual coverage.",
						numberName, largeValue);
				return 0;
			} catch (NumberFormatException e2) {
				throw new ReportParserException(
						"Parser error. Expected integer for " + numberName + " in line " + lineNumber + ". "
								+ e.getMessage());
			}
		}
	}
}
