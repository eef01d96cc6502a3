package org.conqat.engine.commons.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/** Access to the one shared Jackson {@link ObjectMapper}: properties come from {@code @JsonProperty} only. */
public final class JsonUtils {

	/** The shared mapper. */
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
			.setVisibility(PropertyAccessor.ALL, Visibility.NONE)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

	private JsonUtils() {
	}

	/** Returns the shared mapper; all JSON in storage and REST goes through it. */
	public static ObjectMapper getObjectMapper() {
		return OBJECT_MAPPER;
	}
}
