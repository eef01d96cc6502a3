/*
 * A server option stored under the id "backup.default-settings.acknowledged" and marked hidden. It
 * holds one flag recording whether an administrator acknowledged the default backup settings, and
 * areBackupSettingsAcknowledged reads the stored option through ServerOptionRegistry and returns
 * that flag.
 */
package com.melnevo.index.backup;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.core.config.InstanceConfiguration;
import com.melnevo.core.index.IStorageInfo;
import com.melnevo.core.option.EOptionType;
import com.melnevo.core.option.IOption;
import com.melnevo.core.option.Option;
import com.melnevo.core.option.server.ServerOptionRegistry;

import org.conqat.engine.persistence.index.schema.GlobalStorageSystem;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.js_export.ExportToTypeScript;

/** Whether an administrator acknowledged the default backup settings. */
@ExportToTypeScript
@Option(id = "backup.default-settings.acknowledged", name = "Default backup settings acknowledged",
		type = EOptionType.SERVER, hidden = true)
public class DefaultBackupSettingsAcknowledgedOption implements IOption {

	private static final long serialVersionUID = 1L;

	/** Whether the default backup settings were acknowledged. */
	@JsonProperty("acknowledged")
	public boolean acknowledged = false;

	/** Returns whether the default backup settings were acknowledged. */
	public static boolean areBackupSettingsAcknowledged(GlobalStorageSystem storage) throws StorageException {
		// The option is read from the given global storage, and only its flag is returned.
		return ServerOptionRegistry.getServerOption(DefaultBackupSettingsAcknowledgedOption.class,
				storage).acknowledged;
	}

	@Override
	public String validate(IStorageInfo storageInfo, InstanceConfiguration instanceConfiguration) {
		// Returns null for every flag value, whatever the storage or configuration, so this option
		// adds no validation of its own.
		return null;
	}
}
