/*
 * Gives Swagger the classes to scan for the OpenAPI document: every class the class index reports
 * as annotated with Path or ApplicationPath. The configuration and application calls are ignored,
 * and no resources are returned.
 */
package com.melnevo.ui.documentation;

import com.melnevo.commons.annotation.ClassIndexUtils;

import io.swagger.v3.jaxrs2.integration.api.JaxrsOpenApiScanner;
import io.swagger.v3.oas.integration.api.OpenAPIConfiguration;

import jakarta.ws.rs.ApplicationPath;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Application;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Custom {@link JaxrsOpenApiScanner} for OpenAPI. */
public class CustomOpenApiScanner implements JaxrsOpenApiScanner {

	@Override
	public Set<Class<?>> classes() {
		Set<Class<?>> classes = new HashSet<>();
		// Collecting into a set lists a class annotated with both annotations only once.
		for (Class<?> serviceClass : ClassIndexUtils.getAnnotated(Path.class)) {
			classes.add(serviceClass);
		}
		for (Class<?> applicationClass : ClassIndexUtils.getAnnotated(ApplicationPath.class)) {
			classes.add(applicationClass);
		}
		return classes;
	}

	@Override
	public void setConfiguration(OpenAPIConfiguration openAPIConfiguration) {

	}

	@Override
	public void setApplication(Application application) {

	}

	@Override
	public Map<String, Object> resources() {
		return new HashMap<>();
	}
}
