/*
 * A server option, stored under the id admin.contact, that holds a URL or e-mail address of the
 * administrator. getAdministratorContactInformation reads it through
 * ServerOptionRegistry.getServerOption, so a value in the admin settings wins over the stored one.
 * If neither exists, a new instance with an empty contact is used.
 */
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
import org.conqat.lib.commons.string.StringUtils;

/** How users reach the administrator, shown on the login page. */
@ExportToTypeScript
@Option(id = "admin.contact", name = "Administrator contact", type = EOptionType.SERVER)
public class AdminContactUrlOption implements IOption {

	private static final long serialVersionUID = 1L;

	/** A URL or e-mail address of the administrator. */
	@JsonProperty("contact")
	@OptionFieldDescription(name = "URL or e-mail address of the administrator")
	public String contact = "";

	/** Returns the configured contact, or an empty string. */
	public static String getAdministratorContactInformation(GlobalStorageSystem storage) throws StorageException {
		// emptyIfNull covers a contact that JSON deserialization set to null, for example from
		// {"contact": null}, so callers get an empty string instead of null.
		return StringUtils
				.emptyIfNull(ServerOptionRegistry.getServerOption(AdminContactUrlOption.class, storage).contact);
	}

	@Override
	public String validate(IStorageInfo storageInfo, InstanceConfiguration instanceConfiguration) {
		return null;
	}
}
