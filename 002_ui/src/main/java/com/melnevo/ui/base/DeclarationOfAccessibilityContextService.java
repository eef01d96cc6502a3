/*
 * Serves a GET endpoint that needs no login and wraps the current custom CSS URL in a
 * DeclarationOfAccessibilityContext.
 */
package com.melnevo.ui.base;

import com.melnevo.service.base.ApiBase;
import com.melnevo.service.framework.authentication.RequiresNoLogin;
import com.melnevo.ui.resources.CustomCssService;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;

import java.io.IOException;

@Path("api/context/accessibility")
public class DeclarationOfAccessibilityContextService extends ApiBase {

	/**
	 * @return the context for a Declaration of Accessibility.
	 */
	@GET
	@RequiresNoLogin
	public DeclarationOfAccessibilityContext getDeclarationOfAccessibilityContext() throws IOException {
		// The CSS URL may be null; it is passed through unchanged, since the context field is
		// nullable and has no default.
		return new DeclarationOfAccessibilityContext(CustomCssService.getCustomCssUrl());
	}
}
