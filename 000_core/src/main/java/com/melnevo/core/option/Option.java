package com.melnevo.core.option;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Describes an option class. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Option {

	/** The id under which the option is stored. */
	String id();

	/** The human readable name. */
	String name();

	/** Who the option belongs to. */
	EOptionType type();

	/** Whether the option is hidden from the settings UI. */
	boolean hidden() default false;

	/** The category in the settings UI. */
	EOptionCategory category() default EOptionCategory.OTHER;
}
