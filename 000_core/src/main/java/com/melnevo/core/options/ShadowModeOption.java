package com.melnevo.core.options;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.core.config.InstanceConfiguration;
import com.melnevo.core.index.IStorageInfo;
import com.melnevo.core.option.EOptionType;
import com.melnevo.core.option.IOption;
import com.melnevo.core.option.Option;
import com.melnevo.core.option.OptionFieldDescription;
import com.melnevo.core.option.server.ServerOptionRegistry;

import org.conqat.engine.persistence.index.schema.GlobalStorageSystem;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.js_export.ExportToTypeScript;

/** Whether the instance runs in shadow mode, e.g. as a test copy of another instance. */
@ExportToTypeScript
@Option(id = "shadow.mode", name = "Shadow mode", type = EOptionType.SERVER)
public class ShadowModeOption implements IOption {

	private static final long serialVersionUID = 1L;

	/** Whether shadow mode is enabled. */
	@JsonProperty("enabled")
	@OptionFieldDescription(name = "Enable shadow mode")
	public boolean enabled = false;

	/** Returns whether shadow mode is enabled. */
	public static boolean isShadowModeEnabled(GlobalStorageSystem storage) throws StorageException {
		return ServerOptionRegistry.getServerOption(ShadowModeOption.class, storage).enabled;
	}

	@Override
	public String validate(IStorageInfo storageInfo, InstanceConfiguration instanceConfiguration) {
		return null;
	}
}
