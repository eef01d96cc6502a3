/* Small replacement of the maker's library org.conqat.lib.commons (not its code): only the members Melnevo calls. */
package org.conqat.lib.commons.resources;

/** Thrown when a resource cannot be read. */
public class ResourceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public ResourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
