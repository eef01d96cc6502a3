package com.melnevo.ui.option;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.core.config.InstanceConfiguration;
import com.melnevo.core.index.IStorageInfo;
import com.melnevo.core.option.EOptionCategory;
import com.melnevo.core.option.EOptionType;
import com.melnevo.core.option.IOption;
import com.melnevo.core.option.Option;
import com.melnevo.core.option.OptionFieldDescription;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.lib.commons.js_export.ExportToTypeScript;
import org.conqat.lib.commons.test.IndexValueClass;

/**
 * Option that stores the number of users for which a license-limit-exceeded warning is acknowledged by the user.
 */
@ExportToTypeScript
@Option(id = UserLimitExceededOption.OPTION_ID, name = UserLimitExceededOption.OPTION_NAME, type = EOptionType.USER, hidden = true, category = EOptionCategory.OTHER)
@IndexValueClass(containedInBackup = true)
public class UserLimitExceededOption implements IOption {

	/** Version id for serialization. */
	private static final long serialVersionUID = 1L;

	/** id of this option. */
	public static final String OPTION_ID = "license.user.limit";

	/** Name of the option. */
	public static final String OPTION_NAME = "The acknowledged number of users for an exceeded user limit of the current license";

	/** The absolute number of users for which the license limit has been acknowledged by the user. */
	@JsonProperty("numberOfAcknowledgedUsers")
	@OptionFieldDescription(name = "The absolute number of users for which the license limit has been acknowledged by the user")
	public int numberOfAcknowledgedUsers = 0;

	/**
	 * The end date of the license for which the user limit has been acknowledged, or {@code null} if none is stored.
	 */
	@JsonProperty("licenseEndDate")
	@OptionFieldDescription(name = "The end date of the license for the exceeded user limit.")
	public @Nullable String licenseEndDate = null;

	/**
	 * No checks are made: null is returned for any count, including zero or negative values, and
	 * for a null or arbitrary licenseEndDate string, which is not parsed as a date here.
	 */
	@Override
	public String validate(IStorageInfo storageInfo, InstanceConfiguration instanceConfiguration) {
		return null;
	}
}
