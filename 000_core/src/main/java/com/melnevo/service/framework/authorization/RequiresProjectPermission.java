package com.melnevo.service.framework.authorization;

import com.melnevo.core.permissions.roles.EProjectPermission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a service method that needs permissions on the project of the {@code project} path parameter. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequiresProjectPermission {

	/** The permissions. */
	EProjectPermission[] value();
}
