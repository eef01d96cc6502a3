/*
 * Holds one hidden per-user flag, showTestCoverage, that turns test coverage highlighting in the
 * code perspective on or off. It starts off. The Option annotation registers it under its id and
 * name. It is serialized to JSON under the field's property name, exported to TypeScript and kept
 * in backups.
 */
package com.melnevo.ui.option;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.core.config.InstanceConfiguration;
import com.melnevo.core.index.IStorageInfo;
import com.melnevo.core.option.EOptionCategory;
import com.melnevo.core.option.EOptionType;
import com.melnevo.core.option.IOption;
import com.melnevo.core.option.Option;
import com.melnevo.core.option.OptionFieldDescription;

import org.conqat.lib.commons.js_export.ExportToTypeScript;
import org.conqat.lib.commons.test.IndexValueClass;

/** Visibility option for test coverage. */
@ExportToTypeScript
@Option(id = TestCoverageVisibilityOption.OPTION_ID, name = TestCoverageVisibilityOption.OPTION_NAME, type = EOptionType.USER, hidden = true, category = EOptionCategory.OTHER)
@IndexValueClass(containedInBackup = true)
public class TestCoverageVisibilityOption implements IOption {

	/** Version id for serialization. */
	private static final long serialVersionUID = 1L;

	/** id of this option. */
	public static final String OPTION_ID = "testcoverage.visibility";

	/** Name of the option. */
	public static final String OPTION_NAME = "Test coverage highlighting";

	/** Shows test coverage highlighting if checked. */
	@JsonProperty("showTestCoverage")
	@OptionFieldDescription(name = "Show test coverage highlighting in the code perspective")
	public boolean showTestCoverage = false;

	/**
	 * Returns null for every input without reading either argument, because a boolean flag has no
	 * value to reject.
	 */
	@Override
	public String validate(IStorageInfo storageInfo, InstanceConfiguration instanceConfiguration) {
		return null;
	}
}
