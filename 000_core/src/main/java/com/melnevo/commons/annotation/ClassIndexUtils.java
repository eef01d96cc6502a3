package com.melnevo.commons.annotation;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Finds the classes of the program that carry an annotation, by scanning the class path once per annotation. */
public class ClassIndexUtils {

	/** The package scanned. */
	private static final String ROOT_PACKAGE = "com.melnevo";

	/** Scan results per annotation. */
	private static final Map<Class<? extends Annotation>, List<Class<?>>> CACHE = new ConcurrentHashMap<>();

	/** Returns the classes under {@code com.melnevo} that carry the given annotation. */
	public static List<Class<?>> getAnnotated(Class<? extends Annotation> annotation) {
		return CACHE.computeIfAbsent(annotation, ClassIndexUtils::scan);
	}

	private static List<Class<?>> scan(Class<? extends Annotation> annotation) {
		try (ScanResult result = new ClassGraph().enableClassInfo().enableAnnotationInfo()
				.acceptPackages(ROOT_PACKAGE).scan()) {
			return List.copyOf(result.getClassesWithAnnotation(annotation).loadClasses());
		}
	}
}
