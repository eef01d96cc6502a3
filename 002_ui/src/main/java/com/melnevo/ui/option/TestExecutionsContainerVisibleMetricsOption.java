package com.melnevo.ui.option;

import com.melnevo.core.option.EOptionCategory;
import com.melnevo.core.option.EOptionType;
import com.melnevo.core.option.Option;

import org.conqat.lib.commons.js_export.ExportToTypeScript;
import org.conqat.lib.commons.test.IndexValueClass;

/**
 * Specifies which metrics should be visible in the test executions container table.
 */
@ExportToTypeScript
@Option(id = TestExecutionsContainerVisibleMetricsOption.OPTION_ID, name = TestExecutionsContainerVisibleMetricsOption.OPTION_NAME, type = EOptionType.USER, hidden = true, category = EOptionCategory.OTHER)
@IndexValueClass(containedInBackup = true)
public class TestExecutionsContainerVisibleMetricsOption extends MetricVisibilityOptionBase {

	/** Version id for serialization. */
	private static final long serialVersionUID = 1L;

	/** id of this option. */
	public static final String OPTION_ID = "testexecutions.container.metrics.visibility";

	/** Name of the option. */
	public static final String OPTION_NAME = "Visibility settings for metrics in the test executions container table";
}
