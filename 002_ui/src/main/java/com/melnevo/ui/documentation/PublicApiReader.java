package com.melnevo.ui.documentation;

import com.melnevo.core.migration.EMelnevoVersion;
import com.melnevo.service.framework.util.ServiceAnnotationUtils;
import com.melnevo.service.framework.versioning.PublicApi;

import io.swagger.v3.jaxrs2.ext.OpenAPIExtensions;
import io.swagger.v3.jaxrs2.util.ReaderUtils;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Paths;

import java.lang.reflect.Method;

/**
 * Intended for generated public service documentation, where only public services should be documented.
 */
public class PublicApiReader extends ApiReader {

	@Override
	protected boolean isOperationHidden(Method method) {
		if (super.isOperationHidden(method)) {
			return true;
		}

		PublicApi publicApiAnnotation = ServiceAnnotationUtils.getMethodOrClassAnnotation(PublicApi.class, method);
		if (publicApiAnnotation != null) {
			return false;
		}

		// Hide all other operations, except "sub resource locators"
		return !isSubResourceLocator(method);
	}

	private boolean isSubResourceLocator(Method method) {
		// A method without an HTTP method annotation is a sub resource locator
		return ReaderUtils.extractOperationMethod(method, OpenAPIExtensions.chain()) == null;
	}

	@Override
	protected void postProcessOpenApi(OpenAPI openAPI) {
		super.postProcessOpenApi(openAPI);

		// insert the current version into all /api/ paths except /api/version
		Paths paths = openAPI.getPaths();

		Paths pathsWithVersionPrefix = new Paths();
		// Example: "/api/projects" becomes "/api/v<current feature release>/projects".
		// "/api/version" and paths outside "/api/" keep their key.
		paths.forEach((path, pathItem) -> {
			String pathWithVersion = path;
			if(!path.equals("/api/version") && path.startsWith("/api/")) {
				pathWithVersion = path.replace("/api/", "/api/v" + EMelnevoVersion.CURRENT_VERSION.asFeatureRelease().toString() + "/");
			}
			pathsWithVersionPrefix.addPathItem(pathWithVersion, pathItem);
		});

		openAPI.setPaths(pathsWithVersionPrefix);

	}
}
