/* Small replacement of the maker's library org.conqat.lib.commons (not its code): only the members Melnevo calls. */
package org.conqat.lib.commons.js_export;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a type whose TypeScript counterpart is generated for the web UI. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExportToTypeScript {
	// marker
}
