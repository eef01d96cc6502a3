package com.melnevo.service.framework.authorization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a service method that needs a login and checks a permission rule itself. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequiresComplexPermission {

	/** The rule. */
	EComplexPermission value();

	/** Permission rules that services check themselves. */
	enum EComplexPermission {

		/** View permission on every project the request names. */
		VIEW_NAMED_PROJECTS;

		/** Returns the rule for the API documentation. */
		public String getDescription() {
			return "The API requires the user to have View permissions on every project the request names.";
		}
	}
}
