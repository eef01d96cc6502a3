package com.melnevo.service.framework.util;

import com.melnevo.service.framework.versioning.PublicApi;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Optional;

/** Reads the annotations of service methods. */
public class ServiceAnnotationUtils {

	/** Returns the annotation of the method, else of its class, else null. */
	public static <A extends Annotation> A getMethodOrClassAnnotation(Class<A> type, Method method) {
		return getMethodAnnotation(type, method).orElse(method.getDeclaringClass().getAnnotation(type));
	}

	/** Returns the annotation of the method. */
	public static <A extends Annotation> Optional<A> getMethodAnnotation(Class<A> type, Method method) {
		return Optional.ofNullable(method.getAnnotation(type));
	}

	/** Returns whether the API is deprecated. */
	public static boolean isDeprecated(PublicApi publicApi) {
		return !publicApi.deprecatedSince().isEmpty();
	}
}
