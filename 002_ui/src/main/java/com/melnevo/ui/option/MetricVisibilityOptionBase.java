package com.melnevo.ui.option;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.core.config.InstanceConfiguration;
import com.melnevo.core.index.IStorageInfo;
import com.melnevo.core.option.IOption;
import com.melnevo.core.option.OptionFieldDescription;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.lib.commons.js_export.ExportToTypeScript;
import org.conqat.lib.commons.test.IndexValueClass;

/**
 * Base for options to persist which columns should be visible in the metric tables in Melnevo.
 */
@ExportToTypeScript
@IndexValueClass(containedInBackup = true)
public abstract class MetricVisibilityOptionBase implements IOption {

	/**
	 * Subclasses add only their Option annotation and IDs, so this field is the whole stored
	 * value. Null means no setting yet. validate accepts any string, so duplicate or unknown
	 * metric names pass through.
	 */
	private static final long serialVersionUID = 1L;

	/** A comma separated list of all metrics that should be hidden */
	@JsonProperty("hiddenMetrics")
	@OptionFieldDescription(name = "The names of the metrics to be hidden, separated by comma")
	public @Nullable String hiddenMetrics = null;

	/** {@inheritDoc} */
	@Override
	public String validate(IStorageInfo storageInfo, InstanceConfiguration instanceConfiguration) {
		// nothing to validate so return null
		return null;
	}
}
