package com.melnevo.jsbuild.export;

/** A TypeScript import of one name from a module path; {@code typeOnly} makes it an {@code import type}. */
public record TypeScriptImportStatement(String path, String name, boolean typeOnly) {

	/** Returns the statement as one line of code. */
	public String toCode() {
		return "import " + (typeOnly ? "type " : "") + "{ " + name + " } from '" + path + "';\n";
	}
}
