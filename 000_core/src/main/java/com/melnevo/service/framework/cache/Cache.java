package com.melnevo.service.framework.cache;

import com.melnevo.service.framework.cache.etag.IETagContributor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Lets clients cache a service method's responses. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Cache {

	/** Seconds the response may be cached. */
	int maxAge();

	/** The parts of the ETag, if any. */
	Class<? extends IETagContributor>[] eTagContributors() default {};
}
