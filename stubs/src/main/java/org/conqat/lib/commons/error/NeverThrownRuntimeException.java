/* Small replacement of the maker's library org.conqat.lib.commons (not its code): only the members Melnevo calls. */
package org.conqat.lib.commons.error;

/** Exception type parameter for code that throws no checked exception. */
public class NeverThrownRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
