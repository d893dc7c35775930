/*
 * Counts a file's size by reading it fully in 512-byte chunks. On any error it returns the bytes
 * counted so far, which is 0 if the file can't be opened.
 */
package com.bridetra.platform.util;

import java.io.File;
import java.io.FileInputStream;

public final class FileSizeUtil {
	public static long getFileSize(String filepath) {
		FileInputStream fileIn = null;
		byte buffer[] = new byte[512];
		int len = 0;
		int fsize = 0;
		try {
			File f = new File(filepath);
			fileIn = new FileInputStream(f);

			while ((len = fileIn.read(buffer)) != -1) {
				fsize += len;
			}
			fileIn.close();
		} catch (Exception e) {
		}

		return fsize;
	}
}
