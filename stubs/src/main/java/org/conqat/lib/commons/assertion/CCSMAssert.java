/* Small replacement of the maker's library org.conqat.lib.commons (not its code): only the members Melnevo calls. */
package org.conqat.lib.commons.assertion;

/** Assertions that stay active in production code. */
public class CCSMAssert {

	/** Thrown when an assertion fails. */
	public static class AssertionFailedError extends AssertionError {

		private static final long serialVersionUID = 1L;

		/** Constructor. */
		public AssertionFailedError(String message) {
			super(message);
		}
	}

	/** Fails if the object is null. */
	public static void isNotNull(Object object) {
		isNotNull(object, "Object must not be null");
	}

	/** Fails with the message if the object is null. */
	public static void isNotNull(Object object, String message) {
		isTrue(object != null, message);
	}

	/** Fails with the message if the condition is false. */
	public static void isTrue(boolean condition, String message) {
		if (!condition) {
			fail(message);
		}
	}

	/** Always fails with the message. */
	public static void fail(String message) {
		throw new AssertionFailedError(message);
	}

	/** Casts the object to the type, failing if it is not an instance of it. */
	public static <T> T checkedCast(Object object, Class<T> type) {
		isTrue(object == null || type.isInstance(object),
				"Expected an instance of " + type.getName() + " but got " + object);
		return type.cast(object);
	}
}
