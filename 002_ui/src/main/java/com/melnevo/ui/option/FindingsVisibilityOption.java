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
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.js_export.ExportToTypeScript;
import org.conqat.lib.commons.test.IndexValueClass;

/**
 * Option to store the IDs of the hidden columns of the Findings table in findings perspective.
 */
@ExportToTypeScript
@Option(id = FindingsVisibilityOption.OPTION_ID, name = FindingsVisibilityOption.OPTION_NAME, type = EOptionType.USER, hidden = true, category = EOptionCategory.OTHER)
@IndexValueClass(containedInBackup = true)
public class FindingsVisibilityOption implements IOption {

	/**
	 * hiddenColumns is one comma-separated string of column IDs, not a list. Null means nothing
	 * was stored yet. validate accepts any content, including duplicate, empty or unknown IDs, so
	 * code reading the string must tolerate them.
	 */
	private static final long serialVersionUID = 1L;

	/** The option ID. */
	public static final String OPTION_ID = "findings.visibility";

	/** The human readable option name. */
	public static final String OPTION_NAME = "Visibility settings for findings table in findings perspective.";

	/** The IDs of the hidden columns, seperated by ","*/
	@JsonProperty("hiddenColumns")
	@OptionFieldDescription(name = "The IDs of the columns to be hidden, seperated by comma")
	public @Nullable String hiddenColumns = null;

	/** {@inheritDoc} */
	@Override
	public String validate(IStorageInfo storageInfo, InstanceConfiguration instanceConfiguration)
			throws StorageException {
		// nothing to validate so return null
		return null;
	}
}
