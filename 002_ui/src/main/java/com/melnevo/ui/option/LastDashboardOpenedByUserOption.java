/*
 * Per-user, hidden option holding one string: a serialized map from each project to the dashboard
 * last opened there. It is exported to TypeScript and included in backups. validate always returns
 * null, so it accepts every value, including the initial null.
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

/**
 * The annotation reads its id and name from the constants below, so both must remain compile-time
 * constants.
 */
@ExportToTypeScript
@Option(id = LastDashboardOpenedByUserOption.OPTION_ID, name = LastDashboardOpenedByUserOption.OPTION_NAME, type = EOptionType.USER, hidden = true, category = EOptionCategory.OTHER)
@IndexValueClass(containedInBackup = true)
public class LastDashboardOpenedByUserOption implements IOption {

	/**
	 * Fixed at 1; if instances are Java-serialized, changing it makes previously serialized forms
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/** The option ID. */
	public static final String OPTION_ID = "dashboard.lastAccessed";

	/** The human readable option name. */
	public static final String OPTION_NAME = "The most recently opened dashboard per project";

	/**
	 * A stringified {@code Map<String, String>} of the projects and their most recently used
	 * dashboards.
	 */
	@JsonProperty("projectDashboardMapping")
	@OptionFieldDescription(name = "A stringified map of the projects and their most recently used dashboards")
	public String projectDashboardMapping = null;

	/** {@inheritDoc} */
	@Override
	public String validate(IStorageInfo storageInfo, InstanceConfiguration instanceConfiguration) {
		// nothing to validate so return null
		return null;
	}
}
