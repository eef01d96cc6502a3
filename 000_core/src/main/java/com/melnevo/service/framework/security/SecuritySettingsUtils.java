/*
 * Adds sources to the script-src directive of a response's Content-Security-Policy header: an
 * inline script's SHA-256 hash or permission for eval.
 */
package com.melnevo.service.framework.security;

import jakarta.ws.rs.core.Response.ResponseBuilder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import org.conqat.lib.commons.string.StringUtils;

/** Extends the script sources of a response's Content-Security-Policy. */
public class SecuritySettingsUtils {

	private static final String CSP = "Content-Security-Policy";

	/** Allows the inline script by its sha256 hash. */
	public static void allowScript(ResponseBuilder builder, String script) throws NoSuchAlgorithmException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(StringUtils.stringToBytes(script));
		addScriptSource(builder, "'sha256-" + Base64.getEncoder().encodeToString(hash) + "'");
	}

	/** Allows {@code eval} in scripts. */
	public static void allowUnsafeEval(ResponseBuilder builder) {
		addScriptSource(builder, "'unsafe-eval'");
	}

	private static void addScriptSource(ResponseBuilder builder, String source) {
		// Reading from a built clone leaves the builder usable; without a header the policy starts
		// as script-src 'self'.
		String csp = builder.clone().build().getHeaderString(CSP);
		csp = csp == null ? "script-src 'self'" : csp;
		// The old header is removed first so one value remains; the regex appends to the first
		// script-src directive, so script-src 'self'; img-src x becomes script-src 'self'
		// 'unsafe-eval'; img-src x.
		builder.header(CSP, null).header(CSP, csp.replaceFirst("script-src[^;]*", "$0 " + source));
	}
}
