/*
 * Builds the OpenAPI schemas for service types on top of Swagger's Jackson-based ModelResolver.
 * The resolve method first works out the raw class of the requested type. It then turns maps with
 * enum keys into objects with one property per constant, and gives fixed string, UUID or array
 * schemas for a set of domain types. It also rewrites Stream<T> as List<T>, drops multipart form
 * data and BeanParam parameters, and hands everything else to the base resolver. While the base
 * resolver works, it calls back into _addEnumProps, resolveDiscriminatorProperty and
 * resolveDiscriminator, which here remove Hidden enum constants, add the JSON type property to
 * polymorphic models and fill in subtype mappings.
 */
package com.melnevo.ui.documentation;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.type.ArrayType;
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.databind.type.SimpleType;
import com.fasterxml.jackson.databind.type.TypeBindings;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.databind.type.TypeModifier;
import com.melnevo.core.migration.EMelnevoVersion;
import com.melnevo.core.utils.UnresolvedCommitDescriptorUtils;
import com.melnevo.index.code_change.UnresolvedBaseline;
import com.melnevo.index.testgap.MethodLocation;
import com.melnevo.service.framework.parameter.RegExFlags;

import io.swagger.v3.core.converter.AnnotatedType;
import io.swagger.v3.core.converter.ModelConverter;
import io.swagger.v3.core.converter.ModelConverterContext;
import io.swagger.v3.core.jackson.ModelResolver;
import io.swagger.v3.core.util.RefUtils;
import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.models.media.ArraySchema;
import io.swagger.v3.oas.models.media.Discriminator;
import io.swagger.v3.oas.models.media.IntegerSchema;
import io.swagger.v3.oas.models.media.ObjectSchema;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.media.StringSchema;
import io.swagger.v3.oas.models.media.UUIDSchema;

import jakarta.ws.rs.BeanParam;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;

import java.awt.Color;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.TypeUtils;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.conqat.engine.commons.util.JsonUtils;
import org.conqat.engine.commons.util.NullableAnnotationIntrospectorModule;
import org.conqat.engine.index.shared.IProjectId;
import org.conqat.engine.index.shared.InternalProjectId;
import org.conqat.engine.index.shared.MergeRequestIdentifier;
import org.conqat.engine.index.shared.PublicProjectId;
import org.conqat.engine.index.shared.UnresolvedCommitDescriptor;
import org.conqat.lib.commons.assertion.CCSMAssert;
import org.conqat.lib.commons.collections.CollectionMap;
import org.conqat.lib.commons.collections.CompactLines;
import org.conqat.lib.commons.color.ColorUtils;
import org.conqat.lib.commons.enums.EnumUtils;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

/** Custom {@link ModelResolver} for OpenApi. */
public class CustomModelResolver extends ModelResolver {

	/** Prefix of references to component schemas. */
	private static final String SCHEMA_REF_PREFIX = "#/components/schemas/";

	/** Create a new instance. */
	public CustomModelResolver() {
		// The modules are registered on a copy, so the mapper returned by JsonUtils keeps its own
		// configuration.
		super(JsonUtils.getObjectMapper().copy()
				// Register the NullableAnnotationModule to make nullable values known
				.registerModule(new NullableAnnotationIntrospectorModule())
				// Add type modifier for CollectionMap class
				.registerModule(new CollectionMapTypeModifierModule()));
	}

	/**
	 * A null result means no schema is produced for the type. The order of the checks decides
	 * which rule wins when more than one could apply.
	 */
	@Override
	public Schema<?> resolve(AnnotatedType annotatedType, ModelConverterContext context,
							 Iterator<ModelConverter> next) {
		// Determine the raw class of the type, if there is one.
		Class<?> cls = switch (annotatedType.getType()) {
			// A Jackson SimpleType and a plain Class give their class directly. A parameterized
			// type such as Stream<String> gives its raw class Stream.
			case SimpleType javaType -> javaType.getRawClass();
			case Class<?> clazz -> clazz;
			case ParameterizedType parameterizedType when parameterizedType.getRawType() instanceof Class<?> clazz ->
					clazz;
			// Other types, including Jackson map and collection types, leave cls null, so only the
			// BeanParam check and the base resolver apply to them.
			default -> null;
		};

		// For example, a map from an enum with constants A and B to Integer becomes an object with
		// integer properties A and B instead of a free-form map.
		if (annotatedType.getType() instanceof MapType mapType && mapType.getKeyType().isEnumType()) {
			return resolveEnumMapType(context, mapType);
		}

		if (cls != null) {
			// Parameter-specific descriptions are tried first. If the class is not one of those
			// types, the class checks below still run.
			if (isPathOrQueryParameter(annotatedType)) {
				Schema<?> parameterProviderResolvedType = getSchemaForParameterProviderResolvedType(cls, annotatedType);
				if (parameterProviderResolvedType != null) {
					return parameterProviderResolvedType;
				}
			}
			// The interface and the public ID class share one pattern-constrained string schema.
			if (IProjectId.class == cls || PublicProjectId.class == cls) {
				return new StringSchema().pattern(PublicProjectId.PROJECT_ID_REGEX.pattern())
						.description("The project ID.");
			} else if (InternalProjectId.class == cls) {
				return new UUIDSchema().description("The project's internal ID.");
			} else if (EMelnevoVersion.class == cls) {
				// The schema describes the version as its constant name string, for example
				// VERSION_1_2_3 matches this pattern.
				return new StringSchema().description("The melnevo version").pattern("VERSION_\\d+_\\d+_\\d+");
			} else if (Enum.class == cls) {
				// A bare Enum type has no known constants, so it becomes an unrestricted string.
				return new StringSchema();
			} else if (Color.class == cls) {
				return new StringSchema().pattern(ColorUtils.HTML_COLOR_PATTERN.pattern());
			} else if (CompactLines.class == cls) {
				// CompactLines is described as a set of distinct integers.
				return new ArraySchema().items(new IntegerSchema())
						.uniqueItems(true);
			} else if (UnresolvedCommitDescriptor.class == cls) {
				return new StringSchema().pattern(UnresolvedCommitDescriptorUtils.SERVICE_COMMIT_PATTERN.pattern())
						.description("""
				 This parameter can be used to pass a timestamp giving the time (in milliseconds since 1970) for which\
				 the data should be provided or "HEAD" to refer to the most recent commit. This can optionally be\
				 prefixed by the name of the branch, followed by a colon (by default, we use the default branch).\
				 You can append a "p1" to resolve to the immediate parent of the most recent commit at the given\
				 branch/timestamp. p2 would resolve to the parent of the immediate parent and so on. In merge commits,\
				 the parent resolution considers only the first parent. A parameter value that uses all features would\
				 be "master:1601637680000p1"\
				""");
			} else if (MethodLocation[][].class == cls) {
				// resolveAsRef makes the innermost items a reference to the single MethodLocation
				// component instead of an inlined copy.
				return new ArraySchema().items(new ArraySchema().items(
						context.resolve(new AnnotatedType(MethodLocation.class).resolveAsRef(true))));
			} else if (FormDataMultiPart.class == cls) {
				// Multipart form data is not resolved to a schema
				return null;
			} else if (Stream.class == cls && annotatedType.getType() instanceof ParameterizedType parameterizedType) {
				// The same type arguments are kept, so Stream<String> becomes List<String> and
				// finally an array of strings.
				ParameterizedType rewrittenType =
						TypeUtils.parameterize(List.class, parameterizedType.getActualTypeArguments());
				// Recursing through this resolver lets the List type also get the BeanParam check
				// and the base handling.
				return resolve(new AnnotatedType(rewrittenType).resolveAsRef(true), context, next);
			}
		}

		// Parameters annotated with @BeanParam are always skipped
		if (getAnnotations(annotatedType).map(Annotation::annotationType).anyMatch(BeanParam.class::equals)) {
			// This check comes after the class checks, so a BeanParam parameter of one of the
			// classes above still gets its custom schema.
			return null;
		}

		return super.resolve(annotatedType, context, next);
	}

	/** Whether the present {@link AnnotatedType} is a path or query parameter. */
	private static boolean isPathOrQueryParameter(AnnotatedType type) {
		// Without context annotations the type cannot be a parameter, so the result is false.
		Annotation[] ctxAnnotations = type.getCtxAnnotations();
		if (ctxAnnotations == null) {
			return false;
		}
		return Arrays.stream(ctxAnnotations)
				.anyMatch(a -> a.annotationType() == PathParam.class || a.annotationType() == QueryParam.class);
	}

	/**
	 * Returns null for any other class, which makes resolve continue with its general class
	 * checks.
	 */
	private Schema<?> getSchemaForParameterProviderResolvedType(Class<?> cls, AnnotatedType type) {
		if (UnresolvedBaseline.class == cls) {
			return new StringSchema().description(
					"A baseline given either as a timestamp in milliseconds since 1970 or as the name of a baseline");
		} else if (MergeRequestIdentifier.class == cls) {
			return new StringSchema().description("A merge request identifier, which consists of a connector ID and a " +
					"merge request number seperated by a slash");
		} else if (Pattern.class == cls) {
			// The wording depends on a RegExFlags annotation on the same parameter.
			return new StringSchema().description(getPatternDescription(type));
		}
		return null;
	}

	private static @NonNull ObjectSchema resolveEnumMapType(ModelConverterContext context, MapType mapType) {
		JavaType valueType = mapType.getContentType();

		ObjectSchema enumMapSchema = new ObjectSchema();
		// The value schema is resolved once, as a reference, and shared by every property. No
		// property is marked as required.
		Schema<?> items = context.resolve(new AnnotatedType().type(valueType).resolveAsRef(true));
		for (String name : EnumUtils.names(mapType.getKeyType().getRawClass())) {
			enumMapSchema.addProperty(name, items);
		}
		return enumMapSchema;
	}

	@Override
	protected void _addEnumProps(Class<?> propClass, Schema property) {
		// The base class fills in the enum values first, so the hidden ones can only be removed
		// afterwards.
		super._addEnumProps(propClass, property);
		removeHiddenEnumValues(propClass, property);
	}

	/** Removes the enum values annotated with {@link Hidden} from the given enum schema. */
	private static void removeHiddenEnumValues(Class<?> propClass, Schema<?> property) {
		// Other schemas and non-enum classes are left unchanged.
		if (property instanceof StringSchema stringSchema && propClass.isEnum()) {
			@SuppressWarnings("unchecked") Set<String> hiddenEnumValues =
					getHiddenEnumValues((Class<? extends Enum<?>>) propClass);

			// Schema values are matched against constant names, so only values written as the
			// constant name are removed.
			stringSchema.getEnum().removeIf(hiddenEnumValues::contains);
		}
	}

	private static @NonNull Set<String> getHiddenEnumValues(Class<? extends Enum<?>> propClass) {
		Set<String> hiddenEnumValues = new HashSet<>();
		for (Enum<?> enumValue : propClass.getEnumConstants()) {
			String enumValueName = enumValue.name();
			try {
				// Each enum constant is a public static field of the same name, which is why
				// getField can read its annotations.
				if (propClass.getField(enumValueName).getAnnotation(Hidden.class) != null) {
					hiddenEnumValues.add(enumValueName);
				}
			} catch (NoSuchFieldException e) {
				// The lookup is expected to succeed for every constant, so a missing field is
				// treated as an assertion failure.
				CCSMAssert.fail("Could not find field for enum value %s in enum class %s".formatted(enumValueName,
						propClass));
			}
		}
		return hiddenEnumValues;
	}

	/**
	 * Adds the discriminator property of a type annotated with {@link JsonTypeInfo} to its model, as the discriminator
	 * is used by Jackson but is not part of the actual model.
	 */
	@Override
	protected void resolveDiscriminatorProperty(JavaType type, ModelConverterContext context, Schema model) {
		// getDeclaredAnnotation ignores annotations inherited from superclasses, so only the class
		// that declares JsonTypeInfo gets the property.
		JsonTypeInfo typeInfo = type.getRawClass().getDeclaredAnnotation(JsonTypeInfo.class);
		if (typeInfo != null) {
			String typeInfoProp = typeInfo.property();
			// Without a named property there is nothing to add.
			if (!StringUtils.isEmpty(typeInfoProp)) {
				Schema modelToUpdate = model;
				// A reference model has no properties of its own, so the defined component is
				// looked up by its name, for example "#/components/schemas/Foo" gives "Foo".
				if (StringUtils.isNotBlank(model.get$ref())) {
					modelToUpdate = context.getDefinedModels()
							.get(org.conqat.lib.commons.string.StringUtils.stripPrefix(model.get$ref(),
									SCHEMA_REF_PREFIX));
				}
				// An existing property of the same name is kept as it is and is not replaced.
				if (modelToUpdate.getProperties() == null ||
						!modelToUpdate.getProperties().keySet().contains(typeInfoProp)) {
					Schema discriminatorSchema = new StringSchema().name(typeInfoProp);
					modelToUpdate.addProperties(typeInfoProp, discriminatorSchema);
					// JsonTypeInfo.class is Jackson's default for defaultImpl, meaning no default
					// implementation. Only then is the property required, and it is never added to
					// the required list twice.
					if (typeInfo.defaultImpl() == JsonTypeInfo.class && (modelToUpdate.getRequired() == null
							|| !modelToUpdate.getRequired().contains(typeInfoProp))) {
						modelToUpdate.addRequiredItem(typeInfoProp);
					}
				}
			}
		}
	}

	/**
	 * For discriminators without any mapping, adds the mappings of the sub types declared in a {@link JsonSubTypes}
	 * annotation of the type.
	 */
	@Override
	protected Discriminator resolveDiscriminator(JavaType javaType, ModelConverterContext context) {
		// Mappings are added only when the base resolver produced a discriminator without any
		// mapping.
		Discriminator discriminator = super.resolveDiscriminator(javaType, context);
		if (discriminator != null && (discriminator.getMapping() == null || discriminator.getMapping().isEmpty())) {
			JsonSubTypes subTypes = javaType.getRawClass().getDeclaredAnnotation(JsonSubTypes.class);
			if (subTypes != null) {
				for (JsonSubTypes.Type type : subTypes.value()) {
					// Resolving each subtype through the context registers its schema, so the
					// mapping can point to that component's reference.
					discriminator.mapping(getTypeName(type),
							RefUtils.constructRef(context.resolve(new AnnotatedType().type(type.value()))
									.getName()));
				}
			}
		}
		return discriminator;
	}

	/**
	 * The explicit name in JsonSubTypes.Type wins, then a non-empty JsonTypeName on the subtype,
	 * then its simple class name.
	 */
	private static String getTypeName(JsonSubTypes.Type type) {
		if (!type.name().isEmpty()) {
			return type.name();
		}
		JsonTypeName typeName = type.value().getDeclaredAnnotation(JsonTypeName.class);
		if (typeName != null && !typeName.value().isEmpty()) {
			return typeName.value();
		}
		return type.value().getSimpleName();
	}

	/**
	 * Gets the annotations from the {@link AnnotatedType}, or an empty {@link Stream} if there are none.
	 */
	private static Stream<Annotation> getAnnotations(AnnotatedType annotatedType) {
		// Callers can then chain stream operations without checking for null.
		Annotation[] annotations = annotatedType.getCtxAnnotations();
		if (annotations == null || annotations.length == 0) {
			return Stream.empty();
		}
		return Arrays.stream(annotations);
	}

	private static String getPatternDescription(AnnotatedType type) {
		int flags = getRegExFlags(type.getCtxAnnotations());
		String flagsString = "";
		// Only the case-insensitive flag is described. For example, with it the text is "A
		// case-insensitive Java regex pattern", and without it "A Java regex pattern".
		if ((flags & Pattern.CASE_INSENSITIVE) != 0) {
			flagsString = " case-insensitive";
		}
		return "A" + flagsString + " Java regex pattern";
	}

	private static int getRegExFlags(Annotation[] annotations) {
		if (annotations != null) {
			for (Annotation annotation : annotations) {
				// The first RegExFlags annotation wins. With no annotations, or none of that type,
				// the flags are 0.
				if (annotation.annotationType() == RegExFlags.class) {
					return ((RegExFlags) annotation).value();
				}
			}
		}
		return 0;
	}

	/**
	 * A {@link SimpleModule} that registers a {@link CollectionMapTypeModifier} to treat {@link CollectionMap}s as
	 * maps from keys to arrays of values.
	 */
	private static class CollectionMapTypeModifierModule extends SimpleModule {

		private static final long serialVersionUID = 1L;

		@Override
		public void setupModule(SetupContext context) {
			super.setupModule(context);
			// Every type the mapper constructs then passes through modifyType.
			context.addTypeModifier(new CollectionMapTypeModifier());
		}

		private static class CollectionMapTypeModifier extends TypeModifier {

			@Override
			public JavaType modifyType(JavaType type, Type jdkType, TypeBindings bindings, TypeFactory typeFactory) {
				Class<?> raw = type.getRawClass();
				// isAssignableFrom also matches subclasses. For example, CollectionMap<String,
				// Integer> is described as a HashMap<String, Integer[]>, an object with array
				// values.
				if (CollectionMap.class.isAssignableFrom(raw)) {
					return typeFactory.constructMapType(HashMap.class, type.containedTypeOrUnknown(0),
							ArrayType.construct(type.containedTypeOrUnknown(1), bindings));
				}
				// All other types are passed through unchanged.
				return type;
			}
		}
	}
}
