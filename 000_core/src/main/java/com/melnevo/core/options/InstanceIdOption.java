/*
 * A hidden server option that holds the instance id. ensureIdPresent writes a random UUID to the
 * global ServerOptionIndex the first time it runs. Once an id is stored it is never replaced, so
 * the id stays the same on every later call.
 */
package com.melnevo.core.options;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.core.config.InstanceConfiguration;
import com.melnevo.core.index.IStorageInfo;
import com.melnevo.core.index.IndexLayer;
import com.melnevo.core.option.EOptionType;
import com.melnevo.core.option.IOption;
import com.melnevo.core.option.Option;
import com.melnevo.core.option.server.ServerOptionIndex;

import java.util.UUID;

import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.js_export.ExportToTypeScript;

/** The random id of the instance, made once. */
@ExportToTypeScript
@Option(id = "instance.id", name = "Instance id", type = EOptionType.SERVER, hidden = true)
public class InstanceIdOption implements IOption {

	private static final long serialVersionUID = 1L;

	/** The id. */
	@JsonProperty("id")
	public String id = "";

	/** Stores a random id unless one is stored. */
	public static void ensureIdPresent(IndexLayer indexLayer) throws StorageException {
		ServerOptionIndex index = indexLayer.openGlobalIndex(ServerOptionIndex.class);
		// Only the value stored in the index is checked here, not the admin settings. A stored
		// option whose id is empty still counts as present and is kept.
		if (index.getOption(InstanceIdOption.class) == null) {
			InstanceIdOption option = new InstanceIdOption();
			option.id = UUID.randomUUID().toString();
			index.setOption(option);
		}
	}

	@Override
	public String validate(IStorageInfo storageInfo, InstanceConfiguration instanceConfiguration) {
		return null;
	}
}
