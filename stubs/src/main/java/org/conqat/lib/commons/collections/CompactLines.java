/* Small replacement of the maker's library org.conqat.lib.commons (not its code): only the members Melnevo calls. */
package org.conqat.lib.commons.collections;

/** A compact set of line numbers; Melnevo only refers to the type. */
public class CompactLines {
	// only the type is used
}
