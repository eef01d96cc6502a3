/* Small replacement of the maker's library org.conqat.lib.commons (not its code): only the members Melnevo calls. */
package org.conqat.lib.commons.options;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method of a {@link CommandLineBase} as a command line option. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Option {

	/** The short name (used as -x), or 0 for none. */
	char shortName() default 0;

	/** The long name (used as --name). */
	String longName();

	/** The description shown in the usage. */
	String description();

	/** Whether every following non-option argument is handed to the method. */
	boolean greedy() default false;
}
