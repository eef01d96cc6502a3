package com.melnevo.ui.commons;

import com.melnevo.commons.annotation.ClassIndexUtils;
import com.melnevo.core.analysis.configuration.index.model.EThresholdEvaluationOption;
import com.melnevo.core.option.EOptionType;
import com.melnevo.core.option.Option;
import com.melnevo.core.user.UserIndex;
import com.melnevo.jsbuild.export.TsClassGeneratorBase;
import com.melnevo.jsbuild.export.TypeScriptImportStatement;
import com.melnevo.service.metrics.treemap.builder.ChangeTreeMapBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.conqat.engine.index.shared.PublicProjectId;
import org.conqat.lib.commons.color.ColorUtils;
import org.conqat.lib.commons.string.StringUtils;

/** Generator for exposing Constants from commons lib to the client in a type-safe manner. */
public class CommonsClassesGenerator extends TsClassGeneratorBase {

	private static final String JS_REGEX_CONSTANT_TEMPLATE = """
			/** @type {!RegExp} */
			export const %1$s = /%2$s/%3$s;
			""";

	private static final String GENERATED_HEADER = """
			/**
			 * This file has been generated. Do not edit!\s
			 */
						
			""";

	/** Creates a new instance with the provided {@link File} as root folder for the typedefs. */
	public CommonsClassesGenerator(File typedefsFolder) {
		super(typedefsFolder);
	}

	/** Generates the code. */
	public void generateFiles() throws IOException {
		exposeStringConstants();
		exposeRegexConstants();

		exposeOptionsConstants(EOptionType.USER, """
				
					[key: `findings.baselining/${string}`]: FindingsBaseliningOption;
				""");
		exposeOptionsConstants(EOptionType.SERVER, "");
		exposeOptionsConstants(EOptionType.PROJECT, "");
	}

	private void exposeRegexConstants() throws IOException {
		String regexConstantsCode = formatRegexConstant("PROJECT_ID_REGEX", PublicProjectId.PROJECT_ID_REGEX,
				false)
				+ formatRegexConstant("PROJECT_ID_FORBIDDEN_CHARACTERS_REGEX",
				PublicProjectId.PROJECT_ID_FORBIDDEN_CHARACTERS_REGEX, true)
				+ formatRegexConstant("USERNAME_FORBIDDEN_CHARACTERS_REGEX",
				UserIndex.USERNAME_FORBIDDEN_CHARACTERS_REGEX, true);

		addGeneratedJavaScript("Regex", regexConstantsCode);
	}

	private void exposeStringConstants() throws IOException {
		String constantsCode = GENERATED_HEADER
				+ formatStringConstant("ASSESSMENT_METRIC_RED_IF_ANY_THRESHOLD_VIOLATED",
				EThresholdEvaluationOption.ASSESSMENT_METRIC_RED_IF_ANY_THRESHOLD_VIOLATED.name())
				+ formatStringConstant("ADMINISTRATOR_GROUP_NAME", "Administrators")
				+ formatStringConstant("ACCOUNT_IDENTIFIER", "Account")
				+ formatStringConstant("INTERNAL_SNIPPET_ANALYSIS_FILE_PREFIX", "snippet-analysis-file")
				+ formatStringConstant("ARCHITECTURE_FILES", "-architecture-files-")
				+ formatStringConstant("DELETED_COLOR", ColorUtils.toHtmlString(ChangeTreeMapBuilder.DELETED_COLOR));

		addGeneratedJavaScript("Constants", constantsCode);
	}

	/**
	 * Generates typescript code that exposes all option constants defined in a server, project, or user context. This
	 * expects standardized option class names ending with Option and an @{@link Option} annotation with a parsable id &
	 * type property.
	 */
	private void exposeOptionsConstants(EOptionType type, String specialFields)
			throws IOException {
		String optionTypeTitleCase = StringUtils.toFirstUpper(type.name());
		List<Class<?>> options = getOptions(type);

		StringBuilder code = new StringBuilder();
		code.append("""
				
				/** All known %s options. */
				export type %sOptions = {
				""".formatted(type.name().toLowerCase(), optionTypeTitleCase));
		List<TypeScriptImportStatement> imports = new ArrayList<>();
		for (Class<?> option : options) {
			String className = option.getSimpleName();

			Option optionAnnotation = option.getAnnotation(Option.class);

			imports.add(new TypeScriptImportStatement("typedefs/" + className, className, true));

			code.append("\t'" + optionAnnotation.id() + "': " + className + ";\n");
		}

		imports.forEach(importedModule -> code.insert(0, importedModule.toCode()));

		code.insert(0, GENERATED_HEADER);
		code.append(specialFields);

		code.append("};\n\n");

		code.append("/** All known " + type.name().toLowerCase() + " option names. */\n");
		code.append("export enum E" + optionTypeTitleCase + "Options {\n");
		for (Class<?> optionClass : options) {
			String className = optionClass.getSimpleName();
			Option option = optionClass.getAnnotation(Option.class);
			String fieldName = StringUtils.camelCaseToUnderscored(StringUtils.stripSuffix(className, "Option"));

			code.append("\t" + fieldName + " = '" + option.id() + "'");
			code.append(",\n");
		}
		code.deleteCharAt(code.length() - 2);
		code.append("}\n");

		addGeneratedJavaScript(optionTypeTitleCase + "Options", code.toString());
	}

	/** Returns all options with the specified type. */
	private static @NonNull List<Class<?>> getOptions(EOptionType type) {
		List<Class<?>> optionClasses = ClassIndexUtils.getAnnotated(Option.class);
		return optionClasses.stream()
				// filter scope
				.filter(clazz -> clazz.getAnnotation(Option.class).type() == type)
				// sort by simple name by default
				.sorted(Comparator.comparing(Class::getSimpleName))
				.toList();
	}

	/**
	 * Formats a single Javascript string constant. Takes care of quoting the value.
	 *
	 * @param constantClassName the name of the constant to be exported. Will be a constant within the class.
	 * @param value             the value of the constant to be created.
	 */
	private static String formatStringConstant(String constantClassName, String value) {
		return "export const " + constantClassName + " = '" + value + "';\n";
	}

	/**
	 * Formats a single Javascript RegEx constant.
	 *
	 * @param constantClassName the name of the constant to be exported. Will be a constant within the class.
	 * @param pattern           the regular expression pattern to use in the constant's value.
	 * @param globalMatch       whether the match should be global (that is, not stop at the first match, don't reset
	 *                          {@code lastIndex}).
	 */
	private static String formatRegexConstant(String constantClassName, Pattern pattern, boolean globalMatch) {
		return String.format(JS_REGEX_CONSTANT_TEMPLATE, constantClassName, pattern.pattern(),
				determineJSRegexFlags(pattern, globalMatch));
	}

	/** Determines the JS RegEx flags to match the features enabled in the given Java pattern. */
	private static String determineJSRegexFlags(Pattern pattern, boolean globalMatch) {
		StringBuilder flagBuilder = new StringBuilder();

		int flags = pattern.flags();
		if ((flags & Pattern.CASE_INSENSITIVE) == Pattern.CASE_INSENSITIVE) {
			flagBuilder.append('i');
		}
		if ((flags & Pattern.MULTILINE) == Pattern.MULTILINE) {
			flagBuilder.append('m');
		}

		if (globalMatch) {
			flagBuilder.append('g');
		}
		return flagBuilder.toString();
	}

}
