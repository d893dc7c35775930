/*
 * Static helpers for files: existence checks, recursive delete, reading a file into a string,
 * measuring size by reading it, checking and creating directories on external storage, and the MD5
 * of a file's bytes. Failures are mostly caught and turned into a default result (false, an empty
 * string or 0) instead of being thrown, so callers must check return values.
 */
package com.bridetra.platform.single.util;

import android.os.Environment;


import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * @brief 封装的一些FileManager操作
 */

public final class FileUtil {
	public static boolean fileExists(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			return true;
		}

		return false;
	}

	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		// A missing path returns false; otherwise the result is whatever the recursive delete
		// reports.
		if (file.exists()) {
			return deleteRecursively(file);
		}

		return false;

	}

	public static String readFileToString(String filePath) {
		// An empty string comes back both when the file is absent and when reading fails, so
		// callers cannot tell these apart from an empty file.
		String ret = "";
		if (fileExists(filePath)) {
			FileInputStream in = null;
			DataOutputStream dout = null;
			ByteArrayOutputStream baos = null;
			try {
				in = new FileInputStream(new File(filePath));
				baos = new ByteArrayOutputStream();
				dout = new DataOutputStream(baos);
				int len = 0;
				byte[] buffer = new byte[1024];
				while ((len = in.read(buffer)) != -1) {
					dout.write(buffer, 0, len);
				}
				dout.flush();

				// Bytes are decoded with the platform default charset.
				ret = baos.toString();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return ret;
	}

	public static boolean deleteRecursively(File dirOrFile) {
		if (null != dirOrFile && dirOrFile.isDirectory()) {
			String[] children = dirOrFile.list();
			// Children are deleted depth-first; the first failure returns false at once, leaving
			// the remaining entries and the directory itself in place.
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursively(new File(dirOrFile,
						children[i]));
				if (!success) {
					return false;
				}
			}
			return dirOrFile.delete();
		} else if (null != dirOrFile) {
			return dirOrFile.delete();
		}

		// Reached only for a null argument.
		return false;
	}

	public static long getFileSize(String fileName) {
		File f = null;
		FileInputStream in = null;
		byte[] buffer = new byte[512];
		int len = 0;
		int fileLength = 0;
		try {
			f = new File(fileName);
			in = new FileInputStream(f);
			// The size is counted by reading the whole file in 512-byte chunks; any exception
			// stops the count and returns what was counted so far, 0 if the file could not be
			// opened.
			while ((len = in.read(buffer)) != -1) {
				fileLength += len;
			}
			in.close();
		} catch (Exception e) {

		}
		return fileLength;
	}

	/**
	 * 检查外部存储空间是否可用。
	 * 
	 * @return 存储可用状态
	 */
	public static boolean isExternalStorageMounted() {
		boolean mExternalStorageAvailable;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = true;
		} else {
			mExternalStorageAvailable = false;
		}
		return mExternalStorageAvailable;
	}

	/*
	 * 在外部存储上创建一个目录
	 */
	public static boolean createExternalDir(String dir) {

		boolean mExternalStorageWriteable = isExternalStorageMounted();
		File pubDir = null;
		if (mExternalStorageWriteable == true)
			pubDir = Environment.getExternalStorageDirectory();
		else
			return false;
		Logger.getLogger("FileHelper").debug(pubDir.toString());
		File pubSubDir = new File(pubDir, dir);
		// An already existing directory counts as success; otherwise the result of mkdirs is
		// returned.
		if (pubSubDir.exists() == false)
			mExternalStorageWriteable = pubSubDir.mkdirs();

		return mExternalStorageWriteable;
	}

	/**
	 * 获得文件的md5
	 * 
	 * @param fileName
	 * @return String
	 */
	public static String getFileMd5(String fileName) {
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[2048];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(fileName);
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any error, including a missing file, gives an empty string and not null.
			return "";
		}

		// Lowercase hex with no separator, two characters per digest byte, so 32 characters for
		// MD5.
		return Md5Util.toHexString(digest.digest(), "", false);
	}

}
