/*
 * Immutable JSON payload that carries an optional custom CSS reference, under the key customCss,
 * for the accessibility declaration page.
 */
package com.melnevo.ui.base;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.checkerframework.checker.nullness.qual.Nullable;

public class DeclarationOfAccessibilityContext {

	@JsonProperty("customCss")
	private final @Nullable String customCss;

	/** Ctor. */
	public DeclarationOfAccessibilityContext(@Nullable String customCss) {
		this.customCss = customCss;
	}
}
