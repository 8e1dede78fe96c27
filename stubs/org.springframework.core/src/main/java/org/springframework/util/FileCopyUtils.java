/*
 * Stand-in for org.springframework.util.FileCopyUtils (a library of this product's maker, which may
 * not be fetched): only the members that the project calls.
 */
package org.springframework.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public abstract class FileCopyUtils {

	/** Copies the file's content to the other file, replacing it; returns the number of bytes copied. */
	public static int copy(File in, File out) throws IOException {
		Files.copy(in.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return (int) out.length();
	}
}
