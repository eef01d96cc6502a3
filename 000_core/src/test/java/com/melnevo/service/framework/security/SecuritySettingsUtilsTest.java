/*
 * Allowing an inline script and then unsafe eval on one response builder must yield a single
 * script-src directive. It must hold 'self', a sha256 source for the script text and
 * 'unsafe-eval', in that order.
 */
package com.melnevo.service.framework.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.ws.rs.core.Response;

import org.junit.jupiter.api.Test;

/** Tests {@link SecuritySettingsUtils}. */
class SecuritySettingsUtilsTest {

	@Test
	void cspCarriesScriptHashAndUnsafeEval() throws Exception {
		Response.ResponseBuilder builder = Response.ok();
		SecuritySettingsUtils.allowScript(builder, "alert(1)");
		SecuritySettingsUtils.allowUnsafeEval(builder);
		assertEquals("script-src 'self' 'sha256-bhHHL3z2vDgxUt0W3dWQOrprscmda2Y5pLsLg4GF+pI=' 'unsafe-eval'",
				builder.build().getHeaderString("Content-Security-Policy"));
	}
}
