/*
 * Generates TypeScript type definitions from Java classes. generateTsDataClasses builds a wrapper
 * and exports each class in its exportedClasses list, then writes the common constants.
 * exportClass collects the JsonProperty fields of a class and its superclasses and converts each
 * field type with toTypeScript. toTypeScript also adds the names of referenced exported classes to
 * an import set, and exportClass turns that set into import statements. The finished code is
 * handed to addGeneratedJavaScript under the class's simple name.
 */
package com.melnevo.ui;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.commons.annotation.ClassIndexUtils;
import com.melnevo.jsbuild.export.TsClassGeneratorBase;
import com.melnevo.jsbuild.export.TypeScriptImportStatement;
import com.melnevo.ui.commons.CommonsClassesGenerator;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.lib.commons.enums.EnumUtils;
import org.conqat.lib.commons.js_export.ExportToTypeScript;

/** Writes the TypeScript types of the Java classes that the web UI uses. */
public class TypedefExportWrapper extends TsClassGeneratorBase {

	private static final Logger LOGGER = LogManager.getLogger();

	/** The classes to export. */
	private final List<Class<?>> exportedClasses = ClassIndexUtils.getAnnotated(ExportToTypeScript.class);

	private TypedefExportWrapper(File typedefsFolder) {
		super(typedefsFolder);
	}

	/**
	 * Writes a TypeScript type for every class annotated with {@link ExportToTypeScript} (its {@link JsonProperty}
	 * fields) and the constants of {@link CommonsClassesGenerator} into the folder. Errors are logged.
	 */
	public static void generateTsDataClasses(File typedefsFolder) {
		try {
			// The class list is filled in the field initializer, so it is ready once the
			// constructor returns.
			TypedefExportWrapper wrapper = new TypedefExportWrapper(typedefsFolder);
			for (Class<?> exportedClass : wrapper.exportedClasses) {
				wrapper.exportClass(exportedClass);
			}
			new CommonsClassesGenerator(typedefsFolder).generateFiles();
		} catch (IOException e) {
			// An IOException from any class ends the whole run, so the remaining classes and the
			// common constants are not written.
			LOGGER.error("Could not write the TypeScript typedefs to " + typedefsFolder + ": " + e.getMessage(), e);
		}
	}

	/** Writes the type of one class. */
	private void exportClass(Class<?> exportedClass) throws IOException {
		Set<String> imports = new TreeSet<>();
		StringBuilder fields = new StringBuilder();
		// Walks the class and then its superclasses, so subclass fields come first in the
		// generated type.
		for (Class<?> type = exportedClass; type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				JsonProperty property = field.getAnnotation(JsonProperty.class);
				if (property != null) {
					// The TypeScript member name is the annotation's value, not the Java field
					// name.
					fields.append("\t" + property.value() + ": " + toTypeScript(field.getGenericType(), imports)
							+ ";\n");
				}
			}
		}
		StringBuilder code = new StringBuilder();
		// Keeps a class that refers to itself from importing its own file.
		imports.remove(exportedClass.getSimpleName());
		imports.forEach(name -> code.append(new TypeScriptImportStatement("./" + name, name, true).toCode()));
		code.append("export type " + exportedClass.getSimpleName() + " = {\n" + fields + "};\n");
		addGeneratedJavaScript(exportedClass.getSimpleName(), code.toString());
	}

	/** Returns the TypeScript type of the Java type, collecting the exported types it refers to. */
	private String toTypeScript(Type type, Set<String> imports) {
		if (type instanceof ParameterizedType parameterized) {
			Type[] arguments = parameterized.getActualTypeArguments();
			Class<?> raw = (Class<?>) parameterized.getRawType();
			if (Collection.class.isAssignableFrom(raw)) {
				// Nested collections recurse, so List<Set<Foo>> becomes Foo[][].
				return toTypeScript(arguments[0], imports) + "[]";
			}
			if (Map.class.isAssignableFrom(raw)) {
				// Only the value type is converted, so Map<Integer, Long> becomes Record<string,
				// number>.
				return "Record<string, " + toTypeScript(arguments[1], imports) + ">";
			}
			// Other generic types drop their type arguments and are treated as the raw class.
			type = raw;
		}
		// Type variables and wildcards end up here.
		if (!(type instanceof Class<?> javaClass)) {
			return "unknown";
		}
		if (javaClass.isArray()) {
			return toTypeScript(javaClass.getComponentType(), imports) + "[]";
		}
		if (javaClass == String.class || javaClass == char.class || javaClass == Character.class) {
			return "string";
		}
		if (javaClass == boolean.class || javaClass == Boolean.class) {
			return "boolean";
		}
		// Placed after the boolean check so that boolean is not mapped to number; BigDecimal, for
		// example, maps to number.
		if (javaClass.isPrimitive() || Number.class.isAssignableFrom(javaClass)) {
			return "number";
		}
		if (javaClass.isEnum()) {
			// An enum becomes a union of its quoted constant names, e.g. 'A' | 'B'.
			return String.join(" | ", EnumUtils.names(javaClass).stream().map(name -> "'" + name + "'").toList());
		}
		// Only classes in the export list get a named type and an import; any other class becomes
		// unknown.
		if (exportedClasses.contains(javaClass)) {
			imports.add(javaClass.getSimpleName());
			return javaClass.getSimpleName();
		}
		return "unknown";
	}
}
