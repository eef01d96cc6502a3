package com.melnevo.service.framework.parameter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The {@link java.util.regex.Pattern} flags of a regex parameter or field. */
@Retention(RetentionPolicy.RUNTIME)
public @interface RegExFlags {

	/** The flags. */
	int value();
}
