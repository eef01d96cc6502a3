package com.melnevo.core.ai;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.conqat.engine.persistence.store.StorageException;

/** Provides the AI engines the server can use. */
public interface IAiEngineProvider {

	/**
	 * An available AI engine.
	 *
	 * @param name        the engine's name in the configuration
	 * @param displayName the name shown to users
	 * @param model       the model the engine uses
	 */
	record AiEngineDescription(@JsonProperty("name") String name, @JsonProperty("displayName") String displayName,
			@JsonProperty("model") String model) {
	}

	/** Returns the available AI engines. */
	List<AiEngineDescription> listAvailableAiEngines() throws StorageException;
}
