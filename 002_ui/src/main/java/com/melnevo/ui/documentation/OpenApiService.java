/*
 * Answers openapi.json or openapi.yaml with an API description read from a prebuilt classpath
 * file. That file is melnevo-api-public.yaml, or melnevo-api-internal.yaml when
 * include-internal=true. The YAML is parsed into an OpenAPI model and given a server entry for the
 * current request's base URI if it lists none. The model is then printed back in the format that
 * the path suffix selects.
 */
package com.melnevo.ui.documentation;

import com.melnevo.core.rest.MoreMediaTypes;
import com.melnevo.service.base.ApiBase;
import com.melnevo.service.framework.authorization.RequiresNoPermission;

import io.swagger.v3.core.util.Json;
import io.swagger.v3.core.util.Yaml;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.servers.Server;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.InputStream;

import org.conqat.lib.commons.resources.Resource;
import org.conqat.lib.commons.string.StringUtils;

/**
 * Service for generating a service description in OpenAPI / Swagger format.
 */
@Path("openapi.{type:json|yaml}")
public class OpenApiService extends ApiBase {

	@GET
	@Produces({"application/json","application/yaml"})
	@Operation(summary = "Get OpenAPI definition", description = "Returns an OpenAPI (formerly known as Swagger) definition for all available services.", tags = "API"
			, responses={@ApiResponse(description = "The OpenAPI specification",content={
					@Content(schema=@Schema(implementation=Object.class))})})
	@ApiResponse(content = @Content(schema = @Schema(implementation = Object.class)),description="default response")
	@RequiresNoPermission
	public Response getOpenApi(@PathParam("type") String type,
			@Parameter(description = "Whether to include non-public API services.") @QueryParam("include-internal") boolean includeInternal)
			throws Exception {
		// A missing include-internal parameter binds to false and so selects the public file.
		String suffix;
		if (includeInternal) {
			suffix = "internal";
		} else {
			suffix = "public";
		}
		InputStream openapiAsStream = Resource.of(getClass(), "/melnevo-api-" + suffix + ".yaml").getAsStream();
		OpenAPI openApi = Yaml.mapper().readValue(openapiAsStream, OpenAPI.class);

		// A definition that already names servers is kept unchanged; only a null server list gets
		// the request-based entry.
		if (openApi.getServers() == null) {
			openApi.addServersItem(getServerConfiguration());
		}
		// The @Path pattern admits only json or yaml, so every request except yaml lands in the
		// JSON branch.
		if (!StringUtils.isEmpty(type) && type.trim().equalsIgnoreCase("yaml")) {
			return Response
					.ok()
					.entity(Yaml.pretty(openApi))
					.type(MoreMediaTypes.APPLICATION_YAML_TYPE).build();
		} else {
			return Response.ok(StringUtils.stringToBytes(Json.pretty(openApi)))
					.type(MediaType.APPLICATION_JSON_TYPE).build();
		}
	}

	/**
	 * Returns the description object for the current server.
	 */
	private Server getServerConfiguration() {
		// Uses the base URI of the request being served, so the definition points back at the host
		// it was fetched from.
		return new Server().url(serviceInfo.getRequestBaseUri().toString());
	}

}
