package com.melnevo.ui.user.avatar;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.conqat.lib.commons.string.StringUtils;

/** Generates the avatar of a user who has not uploaded one. */
public class GeneratedAvatarUtils {

	/** Returns an SVG with the initials of the name on a color derived from the name. */
	public static byte[] generateSvgAvatar(String name) {
		String initials = Arrays.stream(name.trim().split("[\\s._-]+")).filter(part -> !part.isEmpty()).limit(2)
				.map(part -> part.substring(0, 1).toUpperCase()).collect(Collectors.joining());
		int hue = Math.floorMod(name.hashCode(), 360);
		return StringUtils.stringToBytes("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"128\" height=\"128\">"
				+ "<rect width=\"128\" height=\"128\" fill=\"hsl(" + hue + ",55%,45%)\"/>"
				+ "<text x=\"64\" y=\"64\" dy=\".35em\" text-anchor=\"middle\" font-family=\"sans-serif\" "
				+ "font-size=\"52\" fill=\"#ffffff\">" + escape(initials) + "</text></svg>");
	}

	/** Escapes the characters that are special in XML. */
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
