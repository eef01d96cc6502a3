/* Small replacement of the maker's library org.conqat.lib.commons (not its code): only the members Melnevo calls. */
package org.conqat.lib.commons.string;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;

/** Helpers for strings. */
public class StringUtils {

	/** Characters used for random strings. */
	private static final String RANDOM_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/** Source of random strings. */
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Returns whether the string is null or empty. */
	public static boolean isEmpty(String string) {
		return string == null || string.isEmpty();
	}

	/** Returns the string, or the empty string for null. */
	public static String emptyIfNull(String string) {
		return string == null ? "" : string;
	}

	/** Removes the prefix if the string starts with it. */
	public static String stripPrefix(String string, String prefix) {
		return string.startsWith(prefix) ? string.substring(prefix.length()) : string;
	}

	/** Removes the suffix if the string ends with it. */
	public static String stripSuffix(String string, String suffix) {
		return string.endsWith(suffix) ? string.substring(0, string.length() - suffix.length()) : string;
	}

	/** Splits the string at line breaks (\n, \r\n or \r). */
	public static List<String> splitLinesAsList(String string) {
		return string.lines().toList();
	}

	/** Cuts the string to at most the given length, ending it with "..." when cut. */
	public static String truncateWithEllipsis(String string, int maxLength) {
		if (string == null || string.length() <= maxLength) {
			return string;
		}
		return string.substring(0, Math.max(0, maxLength - 3)) + "...";
	}

	/** Returns the part after the last separator (the whole string without one). */
	public static String getLastPart(String string, char separator) {
		return string.substring(string.lastIndexOf(separator) + 1);
	}

	/** Returns the UTF-8 bytes of the string. */
	public static byte[] stringToBytes(String string) {
		return string.getBytes(StandardCharsets.UTF_8);
	}

	/** Returns the string of the UTF-8 bytes. */
	public static String bytesToString(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** Returns the string with its first character in upper case and the others in lower case: USER becomes User. */
	public static String toFirstUpper(String string) {
		if (isEmpty(string)) {
			return string;
		}
		return Character.toUpperCase(string.charAt(0)) + string.substring(1).toLowerCase();
	}

	/** Turns CamelCase into upper case words separated by underscores: CodeSidebar becomes CODE_SIDEBAR. */
	public static String camelCaseToUnderscored(String string) {
		return string.replaceAll("([a-z0-9])([A-Z])", "$1_$2").replaceAll("([A-Z])([A-Z][a-z])", "$1_$2")
				.toUpperCase();
	}

	/** Returns a random string of letters and digits of the given length. */
	public static String randomString(int length) {
		StringBuilder builder = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			builder.append(RANDOM_CHARACTERS.charAt(RANDOM.nextInt(RANDOM_CHARACTERS.length())));
		}
		return builder.toString();
	}
}
