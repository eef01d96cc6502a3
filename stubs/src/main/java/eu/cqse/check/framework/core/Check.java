/* Small replacement of the maker's check framework eu.cqse.check.framework (not its code): only what Melnevo calls. */
package eu.cqse.check.framework.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class as a check that the {@link eu.cqse.check.framework.core.registry.CheckRegistry} registers. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Check {

	/** The name of the check. */
	String name();
}
