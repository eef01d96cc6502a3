/* Small replacement of the maker's library org.conqat.lib.commons (not its code): only the members Melnevo calls. */
package org.conqat.lib.commons.color;

import java.awt.Color;
import java.util.regex.Pattern;

/** Helpers for colors. */
public class ColorUtils {

	/** Pattern of an HTML color: #RRGGBB. */
	public static final Pattern HTML_COLOR_PATTERN = Pattern.compile("#[0-9a-fA-F]{6}");

	/** Returns the color as #RRGGBB. */
	public static String toHtmlString(Color color) {
		return String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
	}
}
