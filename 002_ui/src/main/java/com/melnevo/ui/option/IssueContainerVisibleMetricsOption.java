package com.melnevo.ui.option;

import com.melnevo.core.option.EOptionCategory;
import com.melnevo.core.option.EOptionType;
import com.melnevo.core.option.Option;

import org.conqat.lib.commons.js_export.ExportToTypeScript;
import org.conqat.lib.commons.test.IndexValueClass;

/**
 * Option to store the currently visible columns for the Metric table in the issue container table.
 */
@ExportToTypeScript
@Option(id = IssueContainerVisibleMetricsOption.OPTION_ID, name = IssueContainerVisibleMetricsOption.OPTION_NAME, type = EOptionType.USER, hidden = true, category = EOptionCategory.OTHER)
@IndexValueClass(containedInBackup = true)
public class IssueContainerVisibleMetricsOption extends MetricVisibilityOptionBase {

	/**
	 * User-scoped and hidden. Its only state is the inherited comma-separated hiddenMetrics
	 * string, null until set. It is kept in backups.
	 */
	private static final long serialVersionUID = 1L;

	/** The option ID. */
	public static final String OPTION_ID = "issue.container.metrics.visibility";

	/** The human readable option name. */
	public static final String OPTION_NAME = "Visibility settings for metrics in the issue container table";

}
