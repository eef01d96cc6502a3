/*
 * Generates the OpenAPI document for the REST services by extending the Swagger JAX-RS reader.
 * read lets the base reader build the document and then runs postProcessOpenApi over the finished
 * result. While each method is parsed, parseMethod fills in default media types, adds implicit
 * path parameters, appends public-API and permission text, adds standard responses and
 * nullability, and records per operation id whether form parameters occur. postProcessOpenApi
 * reads those two maps, so every operation must have gone through parseMethod before
 * post-processing runs. The static initializer changes Swagger's shared Json mapper and
 * ModelResolver flags once, when the class loads.
 */
package com.melnevo.ui.documentation;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;
import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;
import com.melnevo.core.migration.EMelnevoVersion;
import com.melnevo.service.framework.authentication.RequiresNoLogin;
import com.melnevo.service.framework.authorization.RequiresBasicPermission;
import com.melnevo.service.framework.authorization.RequiresComplexPermission;
import com.melnevo.service.framework.authorization.RequiresGlobalPermission;
import com.melnevo.service.framework.authorization.RequiresNoPermission;
import com.melnevo.service.framework.authorization.RequiresProjectPermission;
import com.melnevo.service.framework.authorization.RequiresUserPermission;
import com.melnevo.service.framework.util.ServiceAnnotationUtils;
import com.melnevo.service.framework.versioning.PublicApi;
import com.melnevo.service.framework.versioning.VersionedMediaTypeUtils;

import io.swagger.v3.core.converter.ModelConverters;
import io.swagger.v3.core.converter.ResolvedSchema;
import io.swagger.v3.core.jackson.ModelResolver;
import io.swagger.v3.core.util.AnnotationsUtils;
import io.swagger.v3.core.util.Json;
import io.swagger.v3.core.util.PathUtils;
import io.swagger.v3.core.util.ReflectionUtils;
import io.swagger.v3.jaxrs2.Reader;
import io.swagger.v3.jaxrs2.util.ReaderUtils;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.models.ExternalDocumentation;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.media.BinarySchema;
import io.swagger.v3.oas.models.media.BooleanSchema;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.Encoding;
import io.swagger.v3.oas.models.media.IntegerSchema;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.NumberSchema;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.media.StringSchema;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.parameters.RequestBody;
import io.swagger.v3.oas.models.responses.ApiResponses;
import io.swagger.v3.oas.models.security.SecurityRequirement;
import io.swagger.v3.oas.models.servers.Server;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Response;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedParameterizedType;
import java.lang.reflect.AnnotatedType;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.engine.commons.util.JsonUtils;
import org.conqat.engine.commons.util.NullableAnnotationIntrospectorModule;
import org.conqat.engine.index.shared.PublicProjectId;
import org.conqat.lib.commons.assertion.CCSMAssert;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.string.StringUtils;

/**
 * Extends the swagger reader to ensure the correct content types are reported from our produces/consumes annotations.
 */
public class ApiReader extends Reader {

	static {
		// Runs once at class load and changes the global Swagger mapper and static ModelResolver
		// flags, so the settings affect every Swagger use in the JVM, not only this reader.
		allowPrivateBeanParamFields();

		// Ensures that enums are always exported as references with a schema component (instead of inline).
		ModelResolver.enumsAsRef = true;

		// Exports the properties of composed models as siblings instead of wrapping them in allOf schemas.
		ModelResolver.composedModelPropertiesAsSibling = true;
	}

	/**
	 * Request-body schema classes that count as primitive when a default consumed media type is
	 * chosen; contains compares exact classes, so a subclass of these schemas does not match.
	 */
	private static final Set<Class<?>> PRIMITIVE_SCHEMA_CLASSES = Set.of(StringSchema.class, IntegerSchema.class,
			NumberSchema.class, BooleanSchema.class);

	/**
	 * Value of Parameter.in that marks path parameters; used both to create implicit parameters
	 * and to filter them during post-processing.
	 */
	private static final String PATH_PARAM_TYPE = "path";
	/**
	 * camelCase rule for path parameter names: one or more lowercase letters, then letters only.
	 * For example, "projectId" matches, while "ProjectId", "project_id" and "id2" fail.
	 */
	private static final Pattern PATH_PARAM_NAMING_CONVENTION = Pattern.compile("[a-z]+[A-Za-z]*");

	/**
	 * Keyed by operation id; filled in parseMethod and read in ensureConsumesIsCorrectlySet. The
	 * maps live on the instance, so entries build up across read calls on the same reader.
	 */
	private final Map<String, Boolean> operationToHasFormParam = new HashMap<>();
	private final Map<String, Boolean> operationToHasFormDataParam = new HashMap<>();

	/**
	 * Post-processing runs only after the base reader has produced every path, so the duplicate,
	 * naming and consumes checks see the complete document.
	 */
	@Override
	public OpenAPI read(Set<Class<?>> classes) {
		OpenAPI openAPI = super.read(classes);
		postProcessOpenApi(openAPI);

		return openAPI;
	}

	@Override
	protected boolean isOperationHidden(Method method) {
		// Checked first, so an operation whose reflective lookup finds another return type is
		// dropped before the base reader or PublicApi are consulted.
		if (isOverwrittenMethod(method)) {
			// hidden because a derived class has a more specific implementation
			return true;
		}
		if (super.isOperationHidden(method)) {
			return true;
		}

		PublicApi publicApiAnnotation = ServiceAnnotationUtils.getMethodOrClassAnnotation(PublicApi.class, method);
		// Endpoints without PublicApi stay visible; annotated ones are hidden only when
		// isDeprecated says so.
		if (publicApiAnnotation == null) {
			return false;
		}
		return ServiceAnnotationUtils.isDeprecated(publicApiAnnotation);
	}

	/**
	 * Checks if the given method is an overwritten method. E.g. whether the current class has a subclass that
	 * overwrites this methods.
	 */
	private static boolean isOverwrittenMethod(Method method) {
		// getMethod searches only public methods, so a non-public method ends in the catch and is
		// hidden. When the lookup returns a method with a different return type, for example a
		// String-returning method next to an Object-returning method of the same signature, the
		// one not returned is reported as overwritten.
		try {
			// reflective lookup of the method to detect when it is overwritten in a subclass
			return method.getDeclaringClass().getMethod(method.getName(), method.getParameterTypes())
					.getReturnType() != method.getReturnType();
		} catch (NoSuchMethodException e) {
			// if the method cannot be looked up, treat it as hidden
			return true;
		}
	}

	/**
	 * The order matters. Public-API text is appended before the permission text.
	 * appendApiResponses may create the default response that fixNullabilityInReturnValues reads
	 * afterwards. The form flags are stored last, under the final operation id. The
	 * annotatedMethod argument is not forwarded to the base implementation.
	 */
	public Operation parseMethod(Method method, List<Parameter> globalParameters, Produces methodProduces,
			Produces classProduces, Consumes methodConsumes, Consumes classConsumes,
			List<SecurityRequirement> classSecurityRequirements, Optional<ExternalDocumentation> classExternalDocs,
			Set<String> classTags, List<Server> classServers, boolean isSubResource, RequestBody parentRequestBody,
			ApiResponses parentResponses, JsonView jsonViewAnnotation, ApiResponse[] classResponses,
			AnnotatedMethod annotatedMethod) {
		// Fall back to our own default produced and consumed media types if none are declared.
		if (methodProduces == null) {
			// Wrapped in a synthetic annotation because the base parser only accepts Produces
			// instances; defaults depend on the method via VersionedMediaTypeUtils.
			methodProduces = buildProduces(VersionedMediaTypeUtils.getDefaultProducedMediaTypes(method));
		}
		if (methodConsumes == null) {
			methodConsumes = buildConsumes(VersionedMediaTypeUtils.getDefaultConsumedMediaTypes(method));
		}
		// The base parser receives the possibly defaulted method-level values while class-level
		// values pass through unchanged.
		Operation operation = super.parseMethod(method, globalParameters, methodProduces, classProduces, methodConsumes,
				classConsumes, classSecurityRequirements, classExternalDocs, classTags, classServers, isSubResource,
				parentRequestBody, parentResponses, jsonViewAnnotation, classResponses);

		// ensure all implicit path parameters are documented
		appendImplicitPathParams(method, operation, isSubResource);
		enhanceWithPublicApiInformation(operation, method);
		// emptyIfNull keeps a missing description from becoming the text "null" in front of the
		// permission lines.
		operation.setDescription(StringUtils.emptyIfNull(operation.getDescription()) + getPermissionDescription(method));

		// Must run before fixNullabilityInReturnValues, which returns early when no default
		// response exists.
		appendApiResponses(operation.getResponses(), method, classProduces, methodProduces);
		fixNullabilityInReturnValues(operation, method);

		// Matches by simple annotation name only, so any annotation named FormParam or
		// FormDataParam counts, whatever its package.
		boolean hasFormParam = Arrays.stream(method.getParameterAnnotations())
				.flatMap(Arrays::stream)
				.anyMatch(annotation -> annotation.annotationType().getSimpleName().equals("FormParam"));
		boolean hasFormDataParam = Arrays.stream(method.getParameterAnnotations())
				.flatMap(Arrays::stream).anyMatch(
						annotation -> annotation.annotationType().getSimpleName().equals("FormDataParam"));
		// Operations that share an id overwrite each other's entries here, since put replaces the
		// value for an existing key.
		operationToHasFormParam.put(operation.getOperationId(), hasFormParam);
		operationToHasFormDataParam.put(operation.getOperationId(), hasFormDataParam);

		return operation;
	}

	/**
	 * Adds the <code>nullable</code> attribute of the method's <code>@Nullable</code> annotations to the OpenAPI
	 * specification.
	 */
	private void fixNullabilityInReturnValues(Operation operation, Method method) {
		// Only the default response with an application/json entry is considered; other responses
		// and media types keep their nullability as generated.
		io.swagger.v3.oas.models.responses.ApiResponse defaultResponse = operation.getResponses().getDefault();
		if (defaultResponse == null) {
			return;
		}
		MediaType jsonResponse = defaultResponse.getContent().get("application/json");
		if (jsonResponse == null) {
			return;
		}
		Schema schema = jsonResponse.getSchema();

		AnnotatedType returnType = method.getAnnotatedReturnType();
		// A @Nullable return type must come with an explicitly declared 204 response; otherwise
		// CCSMAssert.fail is called with a message naming the endpoint.
		if (returnType.isAnnotationPresent(Nullable.class) && !operation.getResponses().containsKey("204")) {
			CCSMAssert.fail(
					"The endpoint " + method.getDeclaringClass().getSimpleName() + "." + method.getName() +
							" has a @Nullable return value. Please add a corresponding @ApiResponse(responseCode = " +
							"\"204\", description = \"...\") annotation.");
		}
		handleNullableAnnotation(schema, returnType);
	}

	/**
	 * Recurses through the schema tree. Parameterized types get their items wrapped, and $ref
	 * schemas are resolved through the components so each bean property can be matched with its
	 * Java accessor. A null schema, for example a property missing from the component, ends the
	 * recursion.
	 */
	private void handleNullableAnnotation(Schema schema, AnnotatedType annotatedType) {
		if (schema == null) {
			return;
		}
		// Only the first type argument is inspected: for List<@Nullable Foo>, the items schema
		// becomes an allOf containing the Foo schema plus nullable=true, which keeps any reference
		// intact while marking it nullable.
		if (annotatedType instanceof AnnotatedParameterizedType annotatedParameterizedType) {
			// If the first type argument is @Nullable, wrap the item schema in a nullable allOf schema.
			if (annotatedParameterizedType.getAnnotatedActualTypeArguments()[0].isAnnotationPresent(Nullable.class)) {
				Schema itemsSchema = schema.getItems();
				Schema allOfSchema = new Schema();
				allOfSchema.addAllOfItem(itemsSchema);
				allOfSchema.nullable(true);
				schema.setItems(allOfSchema);
			}
		}
		// The ref is turned back into a component name by stripping "#/components/schemas/", for
		// example "#/components/schemas/Foo" becomes "Foo".
		if (schema.get$ref() != null && getOpenAPI().getComponents() != null) {
			Schema resolvedSchema = getOpenAPI().getComponents().getSchemas()
					.get(StringUtils.stripPrefix(schema.get$ref(), "#/components/schemas/"));
			if (resolvedSchema.getProperties() == null) {
				return;
			}
			// Properties are introspected with the JsonUtils mapper, not the Swagger Json mapper
			// set up in the static block, and are matched to schema properties by name.
			JavaType type = JsonUtils.getObjectMapper().constructType(annotatedType.getType());
			BeanDescription beanDescription = JsonUtils.getObjectMapper().getSerializationConfig().introspect(type);
			for (BeanPropertyDefinition property : beanDescription.findProperties()) {
				Schema propertySchema = (Schema) resolvedSchema.getProperties().get(property.getName());
				// Properties without an accessor cannot provide an annotated type, so their
				// schemas are left unchanged.
				if (property.getAccessor() != null) {
					AnnotatedType propertyAnnotatedType = NullableAnnotationIntrospectorModule.getAnnotatedTypeForMember(property.getAccessor());
					handleNullableAnnotation(propertySchema, propertyAnnotatedType);
				}
			}
		}
	}

	private static void appendImplicitPathParams(Method method, Operation operation,
			boolean isSubResource) {
		// The project parameter is added before the basic-permission entity parameter, and both
		// come after the parameters the base parser produced.
		appendImplicitProjectPathParam(method, operation, isSubResource);
		appendImplicitBasicPermissionEntityPathParam(method, operation);
	}

	/**
	 * Adds the entity path parameter declared in a {@link RequiresBasicPermission} annotation to the Swagger docs.
	 */
	private static void appendImplicitBasicPermissionEntityPathParam(Method method, Operation operation) {
		RequiresBasicPermission basicPermission = ReflectionUtils.getAnnotation(method,
				RequiresBasicPermission.class);
		// Nothing is added without the annotation or when it names no entity path parameter.
		if (basicPermission == null
				|| StringUtils.isEmpty(basicPermission.entityPathParameter())) {
			return;
		}

		Parameter parameter = new Parameter();
		parameter.setIn(PATH_PARAM_TYPE);
		parameter.name(basicPermission.entityPathParameter());
		// The scope's readable name is lowercased, so the sentence reads "The ID of the <scope>
		// the user needs access to."
		parameter.description(
				"The ID of the " + basicPermission.scope().readableName.toLowerCase() + " the user needs access to.");
		parameter.setSchema(new StringSchema());
		operation.addParametersItem(parameter);

	}

	private static void appendImplicitProjectPathParam(Method method, Operation operation,
			boolean isSubResource) {
		Path apiPath = ReflectionUtils.getAnnotation(method.getDeclaringClass(), Path.class);
		Path methodPath = ReflectionUtils.getAnnotation(method, Path.class);
		// Combines the class-level and method-level @Path values, as the base reader does, to see
		// the full template of this operation.
		String operationPath = ReaderUtils.getPath(apiPath, methodPath, "", isSubResource);
		Map<String, String> regexMap = new LinkedHashMap<>();

		// parsePath normalizes the template and collects regex parts into regexMap before the
		// plain "{project}" token is checked.
		operationPath = PathUtils.parsePath(operationPath, regexMap);
		if (operationPath == null || !operationPath.contains("{project}")) {
			return;
		}

		Parameter parameter = new Parameter();
		parameter.setIn(PATH_PARAM_TYPE);
		parameter.name("project");
		parameter.description("The project ID.");
		// The schema carries the project-id regex so the documented parameter states the accepted
		// format.
		parameter.setSchema(new StringSchema().pattern(PublicProjectId.PROJECT_ID_REGEX.pattern()));
		// If the method also declares a "project" path parameter, both exist until
		// removeDuplicatedParameters keeps only the last one, which is this implicit one.
		operation.addParametersItem(parameter);
	}

	/** Post processes the whole {@link OpenAPI} object. */
	protected void postProcessOpenApi(OpenAPI openAPI) {
		// Creates Info when the base reader produced none, so the version can always be set.
		Info info = openAPI.getInfo();
		if (info == null) {
			info = new Info();
			openAPI.info(info);
		}
		// The documented API version comes from the running product version in feature-release
		// form, not from any annotation.
		info.setVersion(EMelnevoVersion.CURRENT_VERSION.asFeatureRelease().toString());

		for (PathItem endpointDefinition : openAPI.getPaths().values()) {
			for (Operation operation : endpointDefinition.readOperations()) {
				// Duplicates are removed before the naming check, so each remaining path parameter
				// is checked once.
				removeDuplicatedParameters(operation.getParameters());
				enforceNamingConventionForPathParams(operation);
				ensureConsumesIsCorrectlySet(operation);
			}
		}

		// Drops component schemas whose name contains "[]", which are array types, leaving only
		// named model components.
		openAPI.getComponents().getSchemas().keySet().removeIf(schema -> schema.contains("[]"));
	}

	private void ensureConsumesIsCorrectlySet(Operation operation) {
		// Both lookups depend on parseMethod having recorded this operation id; the booleans are
		// unboxed directly.
		boolean hasFormParam = operationToHasFormParam.get(operation.getOperationId());
		boolean hasFormDataParam = operationToHasFormDataParam.get(operation.getOperationId());
		// A @FormParam parameter requires the request body content to list
		// application/x-www-form-urlencoded; a missing body fails the same way.
		if (hasFormParam
				&& (operation.getRequestBody() == null || !operation.getRequestBody().getContent()
				.containsKey("application/x-www-form-urlencoded"))) {
			CCSMAssert.fail("The operation " + operation.getOperationId() + " has a @FormParam" +
					" annotated parameter, but the endpoint is missing a @Consumes(MediaType.APPLICATION_FORM_URLENCODED)" +
					" annotation.");
		}
		// Same rule for multipart: @FormDataParam requires multipart/form-data among the request
		// body media types.
		if (hasFormDataParam
				&& (operation.getRequestBody() == null || !operation.getRequestBody().getContent()
				.containsKey("multipart/form-data"))) {
			CCSMAssert.fail(
					"The operation " + operation.getOperationId() + " has a @FormDataParam" +
							" annotated parameter, but the endpoint is missing a @Consumes(MediaType.MULTIPART_FORM_DATA)" +
							" annotation.");
		}
	}

	/**
	 * Removes path parameters that are listed more than once with the same name, keeping only the last occurrence.
	 */
	private static void removeDuplicatedParameters(List<Parameter> parameters) {
		// Operations without parameters have nothing to deduplicate.
		if (parameters == null) {
			return;
		}

		// groupingBy keeps the encounter order inside each group, so the last element of each list
		// is the last occurrence in parameters. Non-path parameters are not grouped and stay
		// untouched.
		Map<String, List<Parameter>> pathParams = parameters.stream()
				.filter(param -> PATH_PARAM_TYPE.equals(param.getIn()))
				.collect(Collectors.groupingBy(Parameter::getName));

		for (List<Parameter> parametersWithSameName : pathParams.values()) {
			if (parametersWithSameName.size() < 2) {
				continue;
			}
			// Removes all but the last entry. For example, [id, project(a), project(b)] becomes
			// [id, project(b)].
			parameters.removeAll(parametersWithSameName.subList(0, parametersWithSameName.size() - 1));
		}
	}

	private static void enforceNamingConventionForPathParams(Operation operation) {
		List<Parameter> parameters = operation.getParameters();
		if (parameters == null) {
			return;
		}
		// Only path parameters are checked; query and header names may use any style.
		List<Parameter> pathParams = parameters.stream().filter(param -> PATH_PARAM_TYPE.equals(param.getIn()))
				.toList();

		for (Parameter pathParam : pathParams) {
			// Every path parameter name must fully match the camelCase pattern, otherwise
			// CCSMAssert.isTrue reports the operation id and name.
			CCSMAssert.isTrue(PATH_PARAM_NAMING_CONVENTION.matcher(pathParam.getName()).matches(),
					"Path parameter " + pathParam.getName() + " in " + operation.getOperationId()
							+ " does not follow naming convention! Should be written in camelCase");
		}
	}

	/**
	 * Ensures that content type of the request body is properly set. Does not respect custom {@link Encoding}s.
	 */
	@Override
	protected void processRequestBody(Parameter requestBodyParameter, Operation operation, Consumes methodConsumes,
			Consumes classConsumes, List<Parameter> operationParameters, Annotation[] paramAnnotations, Type type,
			JsonView jsonViewAnnotation, Map<String, Encoding> encoding) {
		// Use the declared consumed media types, or a default depending on whether the parameter is primitive.
		Consumes consumesOrDefault = buildConsumes(
				getConsumedMediaTypesOrDefault(requestBodyParameter, methodConsumes, classConsumes));
		// The resolved consumes is passed as the method-level value, so the base implementation no
		// longer falls back to its own default.
		super.processRequestBody(requestBodyParameter, operation, consumesOrDefault, classConsumes, operationParameters,
				paramAnnotations, type, jsonViewAnnotation, encoding);

		// Create the request body ourselves if Swagger did not create one.
		if (requestBodyParameter != null && operation.getRequestBody() == null) {
			// The body is built from the parameter schema; applyTypes gets the same media type
			// array as both class and method value, so each consumed type maps to this schema.
			Content content = new Content();
			operation.requestBody(new RequestBody().content(content));

			Schema schema = requestBodyParameter.getSchema();
			MediaType mediaType = new MediaType().schema(schema);
			AnnotationsUtils.applyTypes(consumesOrDefault.value(), consumesOrDefault.value(), content, mediaType);
		}
	}

	private static List<jakarta.ws.rs.core.MediaType> getConsumedMediaTypesOrDefault(
			Parameter requestBodyParameter, Consumes methodConsumes, Consumes classConsumes) {
		// The method-level @Consumes takes priority over the class-level one; the first non-null
		// wins, and its values are parsed into media types.
		Optional<String[]> mediaTypes = Stream.of(methodConsumes, classConsumes)
				.filter(Objects::nonNull)
				.findFirst()
				.map(Consumes::value);

		if (mediaTypes.isPresent()) {
			return CollectionUtils.map(mediaTypes.get(), jakarta.ws.rs.core.MediaType::valueOf);
		}

		// With no annotation, the schema class decides. A String body, for example, has a
		// StringSchema and gets the primitive defaults; a bean or unknown schema gets the general
		// defaults.
		if (requestBodyParameter.getSchema() != null && PRIMITIVE_SCHEMA_CLASSES.contains(
				requestBodyParameter.getSchema().getClass())) {
			return VersionedMediaTypeUtils.DEFAULT_PRIMITIVE_CONSUMED_MEDIA_TYPES;
		} else {
			return VersionedMediaTypeUtils.DEFAULT_CONSUMED_MEDIA_TYPES;
		}
	}

	private static void appendApiResponses(ApiResponses responses, Method method,
			Produces classProduces, Produces methodProduces) {
		// The default response is added first; the status responses below are layered by how
		// strict the authentication and permission annotations are.
		appendDefaultResponse(responses, method, classProduces, methodProduces);

		// Endpoints without login get no 401 or 403, and no 404 for missing projects or users.
		if (ReflectionUtils.getAnnotation(method, RequiresNoLogin.class) != null) {
			return;
		}
		responses.addApiResponse("401",
				response("No authentication header was provided or the credentials were invalid.", null));

		// Endpoints that need login but no permission get 401 and stop before 403.
		if (ReflectionUtils.getAnnotation(method, RequiresNoPermission.class) != null) {
			return;
		}
		responses.addApiResponse("403", response(
				"The user is authenticated, but does not have the necessary permissions to access the endpoint.",
				null));

		if (ReflectionUtils.getAnnotation(method, RequiresProjectPermission.class) != null) {
			responses.addApiResponse("404", response("The project does not exist.", null));
		}

		// Both 404 entries share the key "404", so when a method has project and user permission
		// the user text replaces the project text.
		if (ReflectionUtils.getAnnotation(method, RequiresUserPermission.class) != null) {
			responses.addApiResponse("404", response("The user does not exist.", null));
		}
	}

	private static void appendDefaultResponse(ApiResponses responses, Method method, Produces classProduces,
			Produces methodProduces) {
		// Void methods have no response body, so no default response is added.
		if (method.getReturnType() == Void.TYPE) {
			return;
		}
		// A default response declared through annotations is kept; one is built only when none
		// exists.
		if (responses.getDefault() == null) {
			MediaType mediaType = getMethodReturnMediaType(method);
			// Null means a Response or byte[] method without a method-level @Produces, which then
			// gets no default response at all.
			if (mediaType == null) {
				return;
			}
			String[] classProducesAnnotationValue = getProducesAnnotationValue(classProduces);
			String[] methodProducesAnnotationValue = getProducesAnnotationValue(methodProduces);

			Content content = new Content();
			AnnotationsUtils.applyTypes(classProducesAnnotationValue, methodProducesAnnotationValue, content,
					mediaType);
			responses._default(
					new io.swagger.v3.oas.models.responses.ApiResponse().description("default response")
							.content(content));
		}
	}

	/**
	 * Returns the media type for the method's return value. {@link Response} and byte array return values are mapped
	 * to a {@link StringSchema} or {@link BinarySchema} based on the first produced media type, everything else is
	 * resolved by the {@link ModelConverters}.
	 */
	private static MediaType getMethodReturnMediaType(Method method) {
		MediaType mediaType = new MediaType();
		Class<?> clazz = method.getReturnType();
		if (clazz == Response.class || clazz == byte[].class) {
			// The actual return value cannot be inspected, so the media type is derived from the produces annotation
			Optional<Produces> produces = ServiceAnnotationUtils.getMethodAnnotation(Produces.class, method);
			if (produces.isEmpty()) {
				// The user did not specify any produces annotation
				return null;
			}
			jakarta.ws.rs.core.MediaType producedMediaType = jakarta.ws.rs.core.MediaType
					.valueOf(produces.get().value()[0]);
			if (producedMediaType.isCompatible(jakarta.ws.rs.core.MediaType.TEXT_PLAIN_TYPE)) {
				mediaType.schema(new StringSchema());
			} else {
				// We use the binary media type also for HTML right now
				mediaType.schema(new BinarySchema());
			}
		} else {
			Type returnType = method.getGenericReturnType();
			Schema returnTypeSchema = new Schema();
			// resolveAsRef(true) makes named models come back as $ref, which
			// handleNullableAnnotation later resolves through the components; an unresolvable type
			// keeps an empty Schema.
			ResolvedSchema resolvedSchema = ModelConverters.getInstance()
					.resolveAsResolvedSchema(new io.swagger.v3.core.converter.AnnotatedType(returnType)
							.resolveAsRef(true));
			if (resolvedSchema.schema != null) {
				returnTypeSchema = resolvedSchema.schema;
			}
			mediaType.schema(returnTypeSchema);
		}
		return mediaType;
	}

	private static String[] getProducesAnnotationValue(Produces produces) {
		// A null annotation becomes an empty array, so applyTypes never receives null.
		String[] producesAnnotationValue = new String[0];
		if (produces != null) {
			producesAnnotationValue = produces.value();
		}
		return producesAnnotationValue;
	}

	/**
	 * Creates an API response from a description string and the {@link Content}.
	 */
	private static io.swagger.v3.oas.models.responses.ApiResponse response(String description, Content content) {
		io.swagger.v3.oas.models.responses.ApiResponse apiResponse = new io.swagger.v3.oas.models.responses.ApiResponse();
		// Passing null content leaves the response without a content section, as used for the
		// 401/403/404 entries.
		if (content != null) {
			apiResponse.setContent(content);
		}
		apiResponse.setDescription(description);
		return apiResponse;
	}

	private static Produces buildProduces(List<jakarta.ws.rs.core.MediaType> mediaTypes) {
		// A synthetic annotation instance lets computed media types flow into Swagger APIs that
		// take Produces; value() builds a fresh array from the list on each call.
		return new Produces() {
			@Override
			public Class<? extends Annotation> annotationType() {
				return Produces.class;
			}

			@Override
			public String[] value() {
				return mediaTypes.stream().map(jakarta.ws.rs.core.MediaType::toString).toArray(String[]::new);
			}
		};
	}

	private static Consumes buildConsumes(List<jakarta.ws.rs.core.MediaType> mediaTypes) {
		// Same approach for Consumes, letting default or resolved media types be passed wherever
		// an annotation is expected.
		return new Consumes() {
			@Override
			public Class<? extends Annotation> annotationType() {
				return Consumes.class;
			}

			@Override
			public String[] value() {
				return mediaTypes.stream().map(jakarta.ws.rs.core.MediaType::toString).toArray(String[]::new);
			}
		};
	}

	private static void enhanceWithPublicApiInformation(Operation operation, Method method) {
		PublicApi publicApi = ServiceAnnotationUtils.getMethodOrClassAnnotation(PublicApi.class, method);
		if (publicApi == null) {
			return;
		}
		// The deprecated flag comes from the PublicApi annotation found on the method or its
		// class.
		operation.setDeprecated(ServiceAnnotationUtils.isDeprecated(publicApi));
		operation.setDescription(StringUtils.emptyIfNull(operation.getDescription()) + getPublicApiDescription(publicApi));
	}

	private static String getPermissionDescription(Method method) {
		// Each present annotation contributes one line starting with a newline, in this fixed
		// order. For example, a RequiresProjectPermission with permissions whose readable names
		// are "View" and "Edit" adds "The API requires the user to have View, Edit permissions on
		// the project."
		String description = getDescription(method, RequiresProjectPermission.class,
				require -> "\nThe API requires the user to have " + Arrays.stream(require.value())
						.map(p -> p.readableName).collect(Collectors.joining(", ")) + " permissions on the project.");
		description = description + getDescription(method, RequiresGlobalPermission.class,
				require -> "\nThe API requires the user to have " + Arrays.stream(require.value())
						.map(p -> p.readableName).collect(Collectors.joining(", ")) + " permissions.");
		description = description + getDescription(method, RequiresUserPermission.class,
				require -> "\nThe API requires the user to have " + Arrays.stream(require.value())
						.map(p -> p.readableName).collect(Collectors.joining(", ")) + " permissions on the "
						+ require.entityPathParameter() + ".");
		description = description + getDescription(method, RequiresBasicPermission.class,
				require -> "\nThe API requires the user to have " + Arrays.stream(require.permissions())
						.map(p -> p.readableName).collect(Collectors.joining(", "))
						+ " permissions on the " + require.scope().readableName + " " + require.entityPathParameter()
						+ ".");
		description = description + getDescription(method, RequiresComplexPermission.class,
				require -> "\n" + require.value().getDescription());
		description = description + getDescription(method, RequiresNoPermission.class,
				require -> "\n" + require.description());
		description = description + getDescription(method, RequiresNoLogin.class,
				require -> "\n" + require.description());
		return description;
	}

	private static <A extends Annotation> String getDescription(Method method, Class<A> annotationClass,
			Function<A, String> descriptionProvider) {
		// Returns "" when the annotation is absent, so callers can concatenate results without
		// null checks.
		A permissionAnnotation = ReflectionUtils.getAnnotation(method, annotationClass);
		if (permissionAnnotation == null) {
			return "";
		}
		return descriptionProvider.apply(permissionAnnotation);
	}

	/** Returns a description for public API endpoints. */
	private static String getPublicApiDescription(PublicApi annotation) {
		// The sentence always names the release in since, extends it with deprecatedSince only
		// when deprecated, and ends with a period.
		String description = "\nThis service is public API since Melnevo " + annotation.since();

		if (ServiceAnnotationUtils.isDeprecated(annotation)) {
			description +=
					" and has been marked deprecated starting with Melnevo " + annotation.deprecatedSince();
		}
		return description + ".";
	}

	/**
	 * Allow private fields in bean params (all fields annotated with {@code @PathParam } or {@code @QueryParam }, to
	 * be correct) in public classes in our services to support our pattern with those, while returning the name
	 * without the leading underscore in the docs.
	 */
	private static void allowPrivateBeanParamFields() {
		// Hides every accessor kind and then re-enables fields of any visibility, so getters and
		// setters are ignored and private fields become properties for Swagger's mapper.
		Json.mapper().setPropertyNamingStrategy(new NoUnderscoreNamingStrategy())
				.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
				.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
	}

	/** Converts {@code _field} into {@code field} */
	private static class NoUnderscoreNamingStrategy extends PropertyNamingStrategies.NamingBase {
		/**
		 * Required because the naming base class is serializable.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Strips exactly one leading underscore: "_project" becomes "project", "__x" becomes "_x",
		 * and names without an underscore, including "", are returned unchanged.
		 */
		public String translate(String input) {
			String result = input;
			if (input.startsWith("_")) {
				result = result.substring(1);
			}
			return result;
		}
	}
}
