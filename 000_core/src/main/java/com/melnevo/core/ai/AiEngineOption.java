package com.melnevo.core.ai;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.core.config.InstanceConfiguration;
import com.melnevo.core.index.IStorageInfo;
import com.melnevo.core.option.EOptionType;
import com.melnevo.core.option.Option;
import com.melnevo.core.option.OptionFieldDescription;
import com.melnevo.core.option.server.IServerMultiOption;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.lib.commons.js_export.ExportToTypeScript;
import org.conqat.lib.commons.string.StringUtils;

/** An AI engine the server offers, an entry of a server multi-option. */
@ExportToTypeScript
@Option(id = AiEngineOption.OPTION_ID, name = "AI engines", type = EOptionType.SERVER)
public class AiEngineOption implements IServerMultiOption {

	private static final long serialVersionUID = 1L;

	/** The option id. */
	public static final String OPTION_ID = "ai.engines";

	/** The name of the entry. */
	String name = "";

	/** The name shown to users; the entry's name if empty. */
	@JsonProperty("displayName")
	@OptionFieldDescription(name = "Name shown to users")
	public @Nullable String displayName;

	/** The model the engine uses. */
	@JsonProperty("model")
	@OptionFieldDescription(name = "Model")
	public String model = "";

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String validate(IStorageInfo storageInfo, InstanceConfiguration instanceConfiguration) {
		return StringUtils.isEmpty(model) ? "The model of AI engine " + name + " is missing" : null;
	}
}
