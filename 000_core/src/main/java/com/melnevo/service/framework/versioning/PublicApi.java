package com.melnevo.service.framework.versioning;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a service method or class as public API. */
@Retention(RetentionPolicy.RUNTIME)
public @interface PublicApi {

	/** The version since which it is public. */
	String since();

	/** The version since which it is deprecated, or empty. */
	String deprecatedSince() default "";
}
