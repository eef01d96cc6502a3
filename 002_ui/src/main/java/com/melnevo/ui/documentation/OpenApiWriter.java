/*
 * Command-line entry point that scans the JAX-RS resources with Swagger. It writes the resulting
 * OpenAPI 3.0 definition as sorted, pretty-printed YAML to the file named by the first argument.
 * The second argument picks the reader: "true" in any letter case selects ApiReader, and anything
 * else selects PublicApiReader.
 */
package com.melnevo.ui.documentation;

import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import io.swagger.v3.jaxrs2.integration.JaxrsOpenApiContextBuilder;
import io.swagger.v3.oas.integration.GenericOpenApiContextBuilder;
import io.swagger.v3.oas.integration.SwaggerConfiguration;
import io.swagger.v3.oas.integration.api.OpenApiContext;
import io.swagger.v3.oas.models.OpenAPI;

import java.io.File;
import java.util.Set;

import org.conqat.lib.commons.filesystem.FileSystemUtils;

public class OpenApiWriter {

	public static void main(String[] args) throws Exception {
		File outputFile = new File(args[0]);
		// Both arguments are required; with fewer than two, ArrayIndexOutOfBoundsException is
		// thrown.
		boolean includeInternal = Boolean.parseBoolean(args[1]);

		SwaggerConfiguration config = new SwaggerConfiguration()
				.prettyPrint(true)
				.readAllResources(true)
				.scannerClass(CustomOpenApiScanner.class.getName())
				// list all extension model converters here
				.modelConverterClasses(Set.of(CustomModelResolver.class.getName()))
				.sortOutput(true)
				.openAPI31(false);
		if (includeInternal) {
			config.setReaderClass(ApiReader.class.getName());
		} else {
			// PublicApiReader hides every operation not marked as public API, except sub-resource
			// locators, and inserts the current version into /api/ paths.
			config.setReaderClass(PublicApiReader.class.getName());
		}
		GenericOpenApiContextBuilder builder = new JaxrsOpenApiContextBuilder().openApiConfiguration(config);

		OpenApiContext context = builder.buildContext(true);

		OpenAPI openAPI = context.read();

		String openapiYaml = context.getOutputYamlMapper().writer(new DefaultPrettyPrinter()).writeValueAsString(openAPI);
		FileSystemUtils.writeFileUTF8(outputFile, openapiYaml);
	}
}
