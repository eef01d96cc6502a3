package com.melnevo.service.framework.versioning;

import jakarta.ws.rs.core.MediaType;

import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Stream;

/** Media types of service methods without {@code @Produces} or {@code @Consumes}. */
public class VersionedMediaTypeUtils {

	/** JSON. */
	public static final List<MediaType> DEFAULT_CONSUMED_MEDIA_TYPES = List.of(MediaType.APPLICATION_JSON_TYPE);

	/** JSON and plain text, for primitives and strings. */
	public static final List<MediaType> DEFAULT_PRIMITIVE_CONSUMED_MEDIA_TYPES = List
			.of(MediaType.APPLICATION_JSON_TYPE, MediaType.TEXT_PLAIN_TYPE);

	/** Returns the types of the method's result. */
	public static List<MediaType> getDefaultProducedMediaTypes(Method method) {
		return of(Stream.of(method.getReturnType()));
	}

	/** Returns the types of the method's body (its parameter without annotations). */
	public static List<MediaType> getDefaultConsumedMediaTypes(Method method) {
		return of(Stream.of(method.getParameters()).filter(p -> p.getAnnotations().length == 0).map(p -> p.getType()));
	}

	private static List<MediaType> of(Stream<Class<?>> types) {
		return types.anyMatch(t -> t.isPrimitive() || t == String.class || t == Boolean.class
				|| Number.class.isAssignableFrom(t)) ? DEFAULT_PRIMITIVE_CONSUMED_MEDIA_TYPES
						: DEFAULT_CONSUMED_MEDIA_TYPES;
	}
}
