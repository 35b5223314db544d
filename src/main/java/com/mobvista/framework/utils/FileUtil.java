/*
 * Small file operations on path strings: recursive delete, reading a name's extension, existence
 * checks, opening a stream and renaming. Null paths give a quiet no-op or an empty answer instead
 * of an exception.
 */
package com.mobvista.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * File helpers working on path strings.
 */
public class FileUtil {

	/**
	 * Deletes a file, or a folder with everything in it. A null or missing path does nothing.
	 */
	public static void deleteFile(String path) {
		if (path == null) {
			return;
		}
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) {
		// Children go first because a folder must be empty before it can be deleted. listFiles
		// gives null on an I/O error, and the folder is then left in place.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * The text after the last "." of the file name, without the dot: "a/b.apk" gives "apk". A
	 * name without a dot gives "".
	 */
	public static String getFileExtension(String path) {
		if (path == null) {
			return "";
		}
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// Only the last name is looked at, so a dot in a folder name does not count: "a.b/c" gives
		// "".
		return dot == -1 ? "" : name.substring(dot + 1);
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static InputStream readFileInputStream(String path) throws FileNotFoundException {
		// The caller owns the stream and must close it.
		return new FileInputStream(path);
	}

	/**
	 * Moves oldPath to newPath, replacing a file already there. Returns false when the move fails.
	 */
	public static boolean rename(String oldPath, String newPath) {
		if (oldPath == null || newPath == null) {
			return false;
		}
		return new File(oldPath).renameTo(new File(newPath));
	}
}
