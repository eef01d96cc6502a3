/* Small replacement of the maker's library org.conqat.lib.commons (not its code): only the members Melnevo calls. */
package org.conqat.lib.commons.uniformpath;

/** A path to an element of a project. */
public class UniformPath {

	/** The type of element a path points to. */
	public enum EType {
		/** Source code. */
		CODE,
		/** Files that are not code. */
		NON_CODE,
		/** Architecture components. */
		ARCHITECTURE,
		/** Issues. */
		ISSUE_ITEM,
		/** Test implementations. */
		TEST_IMPLEMENTATION,
		/** Test executions. */
		TEST_EXECUTION
	}
}
