/* Small replacement of the maker's library org.conqat.lib.commons (not its code): only the members Melnevo calls. */
package org.conqat.lib.commons.filesystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Helpers for files. */
public class FileSystemUtils {

	/** Returns the user's home directory. */
	public static File getUserHomeDir() {
		return new File(System.getProperty("user.home"));
	}

	/** Reads the whole file. */
	public static byte[] readFileBinary(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/** Reads the whole stream. */
	public static byte[] readStreamBinary(InputStream stream) throws IOException {
		return stream.readAllBytes();
	}

	/** Writes the content in UTF-8, creating the parent directories. */
	public static void writeFileUTF8(File file, String content) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		Files.createDirectories(parent.toPath());
		Files.writeString(file.toPath(), content, StandardCharsets.UTF_8);
	}

	/** Returns the extension of the file name (without dot), or null if it has none. */
	public static String getFileExtension(String fileName) {
		int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		int dot = fileName.lastIndexOf('.');
		if (dot <= slash) {
			return null;
		}
		return fileName.substring(dot + 1);
	}
}
