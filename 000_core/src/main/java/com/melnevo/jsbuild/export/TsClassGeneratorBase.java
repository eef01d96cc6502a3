package com.melnevo.jsbuild.export;

import java.io.File;
import java.io.IOException;

import org.conqat.lib.commons.filesystem.FileSystemUtils;

/** Base class of the generators writing TypeScript files into the typedefs folder. */
public abstract class TsClassGeneratorBase {

	private final File typedefsFolder;

	/** Constructor. */
	protected TsClassGeneratorBase(File typedefsFolder) {
		this.typedefsFolder = typedefsFolder;
	}

	/** Writes the code to {@code <name>.ts} in the typedefs folder. */
	protected void addGeneratedJavaScript(String name, String code) throws IOException {
		FileSystemUtils.writeFileUTF8(new File(typedefsFolder, name + ".ts"), code);
	}
}
