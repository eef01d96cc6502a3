package com.melnevo.service.framework.authorization;

import com.melnevo.core.permissions.roles.EBasicPermission;
import com.melnevo.core.permissions.roles.EBasicPermissionScope;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a service method that needs permissions on the entity of a path parameter; it checks them itself. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequiresBasicPermission {

	/** The kind of entity. */
	EBasicPermissionScope scope();

	/** The permissions. */
	EBasicPermission[] permissions();

	/** The path parameter. */
	String entityPathParameter();
}
