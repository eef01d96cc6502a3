package com.melnevo.ui.option;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.core.config.InstanceConfiguration;
import com.melnevo.core.index.IStorageInfo;
import com.melnevo.core.option.EOptionCategory;
import com.melnevo.core.option.EOptionType;
import com.melnevo.core.option.IOption;
import com.melnevo.core.option.Option;
import com.melnevo.core.option.OptionFieldDescription;

import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.js_export.ExportToTypeScript;
import org.conqat.lib.commons.test.IndexValueClass;

/**
 * Option to store whether color blind mode is enabled for TGA or not.
 */
@ExportToTypeScript
@Option(id = ColorblindModeOption.OPTION_ID, name = ColorblindModeOption.OPTION_NAME, type = EOptionType.USER, hidden = true, category = EOptionCategory.OTHER)
@IndexValueClass(containedInBackup = true)
public class ColorblindModeOption implements IOption {

	/**
	 * User-scoped and hidden. The single flag defaults to false, so users who never set it get the
	 * normal colors. validate returns null for every value, since a boolean cannot be invalid. The
	 * option is kept in backups.
	 */
	private static final long serialVersionUID = 1L;

	/** The option ID. */
	public static final String OPTION_ID = "accessibility.colorblind";

	/** The human readable option name. */
	public static final String OPTION_NAME = "Color-blind mode for TGA data";

	/** True if color-blind mode for TGA data is enabled in the system. */
	@JsonProperty("colorBlindModeEnabled")
	@OptionFieldDescription(name = "Enable color-blind mode for TGA data")
	public boolean colorBlindModeEnabled = false;

	/** {@inheritDoc} */
	@Override
	public String validate(IStorageInfo storageInfo, InstanceConfiguration instanceConfiguration)
			throws StorageException {
		// no validation needed for a boolean value, so return null
		return null;
	}
}
