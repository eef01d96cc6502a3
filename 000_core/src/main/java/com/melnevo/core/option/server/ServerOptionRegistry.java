package com.melnevo.core.option.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.melnevo.commons.annotation.ClassIndexUtils;
import com.melnevo.core.option.EOptionType;
import com.melnevo.core.option.IOption;
import com.melnevo.core.option.Option;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.engine.commons.util.JsonUtils;
import org.conqat.engine.persistence.index.schema.GlobalStorageSystem;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.assertion.CCSMAssert;

/** The server options by id, and the values of the admin settings file, which win over the stored values. */
public class ServerOptionRegistry {

	private static final Logger LOGGER = LogManager.getLogger();

	private static final ServerOptionRegistry INSTANCE = new ServerOptionRegistry();

	private final Map<String, Class<? extends IOption>> optionClasses = ClassIndexUtils.getAnnotated(Option.class)
			.stream().filter(type -> type.getAnnotation(Option.class).type() == EOptionType.SERVER)
			.collect(Collectors.toMap(type -> type.getAnnotation(Option.class).id(),
					type -> type.asSubclass(IOption.class)));

	/** The values of the admin settings, keyed like in the {@link ServerOptionIndex}. */
	private volatile Map<String, IOption> adminSettings = Map.of();

	/** Returns the single instance. */
	public static ServerOptionRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Replaces the admin settings by the JSON {@code {"<id>": {fields}}}, for multi-options
	 * {@code {"<id>": {"<name>": {fields}}}}. Errors are logged and their entries skipped.
	 */
	public void loadServerOptionsFromFileContent(String json) {
		JsonNode settings;
		try {
			settings = JsonUtils.getObjectMapper().readTree(json);
		} catch (JsonProcessingException e) {
			LOGGER.error("Invalid admin settings, keeping the previous ones: " + e.getMessage());
			return;
		}
		Map<String, IOption> options = new HashMap<>();
		for (Map.Entry<String, JsonNode> entry : settings.properties()) {
			String id = entry.getKey();
			Class<? extends IOption> type = optionClasses.get(id);
			if (type == null) {
				LOGGER.error("Unknown server option in the admin settings: " + id);
			} else if (IServerMultiOption.class.isAssignableFrom(type)) {
				for (Map.Entry<String, JsonNode> named : entry.getValue().properties()) {
					IServerMultiOption option = (IServerMultiOption) readOption(id + "#" + named.getKey(),
							named.getValue(), type);
					if (option != null) {
						option.setName(named.getKey());
						options.put(id + "#" + named.getKey(), option);
					}
				}
			} else {
				IOption option = readOption(id, entry.getValue(), type);
				if (option != null) {
					options.put(id, option);
				}
			}
		}
		adminSettings = options;
	}

	/** Returns the entry's value as an option of the type, or null after logging that the entry is skipped. */
	private static @Nullable IOption readOption(String key, JsonNode value, Class<? extends IOption> type) {
		try {
			return JsonUtils.getObjectMapper().treeToValue(value, type);
		} catch (JsonProcessingException e) {
			LOGGER.error("Skipped the invalid admin settings entry " + key + ": " + e.getMessage());
			return null;
		}
	}

	/** Returns the option values of the admin settings. */
	public Collection<IOption> getAdminSettingsOptions() {
		return adminSettings.values();
	}

	/** Returns the option's value from the admin settings, else the stored one, else a new default instance. */
	public static <T extends IOption> T getServerOption(Class<T> type, GlobalStorageSystem storage)
			throws StorageException {
		IOption option = INSTANCE.adminSettings.get(type.getAnnotation(Option.class).id());
		if (option == null) {
			option = storage.openGlobalIndex(ServerOptionIndex.class).getOption(type);
		}
		try {
			return option != null ? type.cast(option) : type.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Option " + type.getName() + " needs a public no-arg constructor", e);
		}
	}

	/** Returns the entries of the multi-option by name: those of the admin settings over the stored ones. */
	public static Map<String, IOption> getServerMultiOptionAll(String id, ServerOptionIndex index)
			throws StorageException {
		Class<? extends IOption> type = INSTANCE.optionClasses.get(id);
		CCSMAssert.isNotNull(type, "Unknown server option " + id);
		Map<String, IOption> options = new TreeMap<>(index.getMultiOptions(type.asSubclass(IServerMultiOption.class)));
		INSTANCE.adminSettings.forEach((key, option) -> {
			if (key.startsWith(id + "#")) {
				options.put(key.substring(id.length() + 1), option);
			}
		});
		return options;
	}
}
