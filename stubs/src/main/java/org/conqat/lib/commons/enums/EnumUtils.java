/* Small replacement of the maker's library org.conqat.lib.commons (not its code): only the members Melnevo calls. */
package org.conqat.lib.commons.enums;

import java.util.ArrayList;
import java.util.List;

/** Helpers for enums. */
public class EnumUtils {

	/** Returns the names of the constants of the enum class. */
	public static List<String> names(Class<?> enumClass) {
		List<String> names = new ArrayList<>();
		for (Object constant : enumClass.getEnumConstants()) {
			names.add(((Enum<?>) constant).name());
		}
		return names;
	}

	/** Returns the constant whose name equals the given one ignoring case, or null. */
	public static <E extends Enum<E>> E valueOfIgnoreCase(Class<E> enumClass, String name) {
		for (E constant : enumClass.getEnumConstants()) {
			if (constant.name().equalsIgnoreCase(name)) {
				return constant;
			}
		}
		return null;
	}
}
