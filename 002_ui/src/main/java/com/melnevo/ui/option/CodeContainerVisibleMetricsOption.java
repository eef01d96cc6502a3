package com.melnevo.ui.option;

import com.melnevo.core.option.EOptionCategory;
import com.melnevo.core.option.EOptionType;
import com.melnevo.core.option.Option;

import java.util.Set;

import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.js_export.ExportToTypeScript;
import org.conqat.lib.commons.test.IndexValueClass;

/**
 * Option to store the currently visible columns for the Metric table in the code perspective.
 */
@ExportToTypeScript
@Option(id = CodeContainerVisibleMetricsOption.OPTION_ID, name = CodeContainerVisibleMetricsOption.OPTION_NAME, type = EOptionType.USER, hidden = true, category = EOptionCategory.OTHER)
@IndexValueClass(containedInBackup = true)
public class CodeContainerVisibleMetricsOption extends MetricVisibilityOptionBase {

	/**
	 * Only the inherited hiddenMetrics is stored per user. DEFAULT_VISIBLE_METRICS is a static set
	 * of metric names that this class never reads or writes. Its entries are matched as exact
	 * strings.
	 */
	private static final long serialVersionUID = 1L;

	/** The option ID. */
	public static final String OPTION_ID = "code.container.metrics.visibility";

	/** The human readable option name. */
	public static final String OPTION_NAME = "Visibility settings for metrics in the code container table";

	/** The default metrics that are visible **/
	public static final Set<String> DEFAULT_VISIBLE_METRICS = CollectionUtils.asHashSet(
			"Files",
			"Source Lines of Code",
			"Clone Coverage",
			"Number of Findings",
			"Comment Completeness Assessment",
			"Line Coverage",
			"Method Length Assessment",
			"Nesting Depth Assessment"
	);

}
