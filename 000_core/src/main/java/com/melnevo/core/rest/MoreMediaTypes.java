package com.melnevo.core.rest;

import jakarta.ws.rs.core.MediaType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/** Media types that {@link MediaType} lacks, and the types of the served files. */
public class MoreMediaTypes {

	/** YAML. */
	public static final MediaType APPLICATION_YAML_TYPE = new MediaType("application", "yaml");

	/** Lower-case file extension (without dot) to media type of the web assets; a null lookup finds nothing. */
	public static final Map<String, MediaType> EXTENSIONS = Collections.unmodifiableMap(Stream
			.of("html text/html", "js text/javascript", "mjs text/javascript", "css text/css", "txt text/plain",
					"json application/json", "map application/json", "yaml application/yaml",
					"yml application/yaml", "svg image/svg+xml", "png image/png", "jpg image/jpeg",
					"jpeg image/jpeg", "gif image/gif", "ico image/x-icon", "woff font/woff", "woff2 font/woff2",
					"ttf font/ttf")
			.map(entry -> entry.split("[ /]"))
			.collect(HashMap::new, (map, parts) -> map.put(parts[0], new MediaType(parts[1], parts[2])),
					HashMap::putAll));
}
