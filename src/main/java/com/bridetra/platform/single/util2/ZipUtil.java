/*
 * Lists, opens, extracts and creates zip archives with java.util.zip. extractZip streams entries
 * into a target directory, skipping any whose canonical path falls outside it, and unzipFile feeds
 * it a file stream. zipFile splits the source path into a parent directory and a name and passes
 * them to addToZip, which recurses through directories so each entry name stays relative to that
 * parent.
 */
package com.bridetra.platform.single.util2;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List<File> listZipEntries(String zipFile, boolean addDirs,
			boolean addFiles) throws IOException {
		// Holds File objects built only from entry names, so the paths are relative to the archive
		// and are not looked up on disk.
		List list = new ArrayList();
		ZipEntry entry = null;
		File currentFile = null;
		ZipInputStream zi = new ZipInputStream(
				new FileInputStream(zipFile));
		String currentFileName = "";
		
		while ((entry = zi.getNextEntry()) != null) {
			currentFileName = entry.getName();
			if (entry.isDirectory()) {
				// Directory entry names end in "/", so the last character is dropped, e.g.
				// "res/img/" becomes "res/img".
				currentFileName = currentFileName.substring(0,
						currentFileName.length() - 1);
				currentFile = new File(currentFileName);

				if (addDirs)
					list.add(currentFile);
			} else {
				currentFile = new File(currentFileName);
				if (addFiles) {
					list.add(currentFile);
				}
			}
		}
		zi.close();
		return list;
	}

	public static InputStream openZipEntry(String zipFile, String rPath)
			throws IOException {
		ZipFile zip = new ZipFile(zipFile);
		ZipEntry entry = zip.getEntry(rPath);
		// ZipFile.getEntry returns null for a path not in the archive, and getInputStream then
		// throws NullPointerException.
		return zip.getInputStream(entry);
	}

	public static void extractZip(InputStream is, String saveTo)
			throws IOException {
		ZipEntry entry = null;
		File currentFile = null;
		ZipInputStream zi = new ZipInputStream(is);
		String currentFileName = "";
		while ((entry = zi.getNextEntry()) != null) {
			currentFileName = entry.getName();
			// 跳过会解压到目标目录之外的条目
			File target = new File(saveTo + File.separator + currentFileName);
			// Comparing canonical paths catches entries such as "../x" that resolve outside
			// saveTo; the trailing separator stops a sibling like "out2/x" from passing the prefix
			// check for "out".
			if (!target.getCanonicalPath().startsWith(
					new File(saveTo).getCanonicalPath() + File.separator)) {
				continue;
			}
			if (entry.isDirectory()) {
				currentFileName = currentFileName.substring(0,
						currentFileName.length() - 1);
				currentFile = new File(saveTo + File.separator
						+ currentFileName);
				currentFile.mkdirs();
			} else {
				currentFile = new File(saveTo + File.separator + currentFileName);
				// Parent directories are made here because a file entry may come before its
				// directory entry or have none at all.
				currentFile.getParentFile().mkdirs();
				currentFile.createNewFile();

				FileOutputStream out = new FileOutputStream(currentFile);
				byte[] buffer = new byte[1024];
				int len = -1;
				// read returns -1 at the end of the current entry, not of the archive, so each
				// file receives only its own bytes.
				while ((len = zi.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			}
		}

		// Closing the ZipInputStream also closes the stream passed in by the caller.
		zi.close();
	}

	public static void unzipFile(String zipFile, String saveTo)
			throws IOException {
		extractZip(new FileInputStream(zipFile), saveTo);
	}

	public static void zipFile(String srcFile, String destZip)
			throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destZip));
		File sourceFile = new File(srcFile);
		// For srcFile "/data/app/res" the base is "/data/app/" and the name "res", so entries
		// start with "res"; a path with no parent gives the base "null/".
		addToZip(sourceFile.getParent() + File.separator, sourceFile.getName(),
				out);
		// finish writes the archive's central directory before the file stream is closed.
		out.finish();
		out.close();
	}

	/**
	 * 添加文件到Zip文件中
	 * 
	 * @param base
	 *            基础目录
	 * @param fileName
	 *            要添加的文件或目录
	 * @param zos
	 *            压缩输出流
	 * 
	 */
    private static void addToZip(String base, String fileName, ZipOutputStream zos) throws IOException {
        String TAG="XZip";
        Log.v(TAG, "ZipFiles(String, String, ZipOutputStream)");
        if (zos == null) {
            return;
        }

        File sourceFile = new File(base + fileName);
        if(sourceFile.isFile()) {
            // The entry name is the path relative to base, which stays fixed through the
            // recursion.
            ZipEntry zipEntry = new ZipEntry(fileName);
            
            FileInputStream fis = new FileInputStream(sourceFile);
            zos.putNextEntry(zipEntry);
            byte[] buf = new byte[4096];
            int byteread = 0;
            while ((byteread = fis.read(buf)) != -1) {
                zos.write(buf, 0, byteread);
            }
            fis.close();
            zos.closeEntry();
        } else {
            String fileList[] = sourceFile.list();
            // An empty directory gets its own entry with a trailing separator so it is kept in the
            // archive; non-empty directories appear only through the paths of their files.
            if(fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(fileName + File.separator);
                zos.putNextEntry(zipEntry);
                zos.closeEntry();                 
            }

            for(int i = 0; i < fileList.length; i++) {
                // Recurses with the same base and the child's name appended, so nested files keep
                // their relative paths as entry names.
                addToZip(base, fileName + File.separator + fileList[i], zos);
            }
        }
    }
}
