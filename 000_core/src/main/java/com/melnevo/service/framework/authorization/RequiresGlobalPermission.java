package com.melnevo.service.framework.authorization;

import com.melnevo.core.permissions.roles.EGlobalPermission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a service method that needs global permissions. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequiresGlobalPermission {

	/** The permissions. */
	EGlobalPermission[] value();
}
