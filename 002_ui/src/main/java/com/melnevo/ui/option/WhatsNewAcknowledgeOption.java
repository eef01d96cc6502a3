/*
 * Stores, hidden and per user, the version string of the last "What's new" that the user
 * acknowledged in the UI. The field has no initializer, so it stays null until a version is saved,
 * and readers must handle that case. It is serialized to JSON as acknowledgedVersion, exported to
 * TypeScript and kept in backups.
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

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.js_export.ExportToTypeScript;
import org.conqat.lib.commons.test.IndexValueClass;

/** Option that stores the version of the last seen "What's new" in the UI. */
@ExportToTypeScript
@Option(id = WhatsNewAcknowledgeOption.OPTION_ID, name = WhatsNewAcknowledgeOption.OPTION_NAME, type = EOptionType.USER, hidden = true, category = EOptionCategory.OTHER)
@IndexValueClass(containedInBackup = true)
public class WhatsNewAcknowledgeOption implements IOption {

	/** Version id for serialization. */
	private static final long serialVersionUID = 1L;

	/** id of this option. */
	public static final String OPTION_ID = "whatsnew.acknowledged.version";

	/** Name of the option. */
	public static final String OPTION_NAME = "What's New Acknowledged Version";

	/** The acknowledged version. */
	@JsonProperty("acknowledgedVersion")
	@OptionFieldDescription(name = "The acknowledged version")
	public @Nullable String acknowledgedVersion;

	/**
	 * StorageException is declared here, but this body never throws it.
	 */
	@Override
	public String validate(IStorageInfo storageInfo, InstanceConfiguration instanceConfiguration)
			throws StorageException {
		// Any version text passes, including null, since no format is checked.
		return null;
	}

}
