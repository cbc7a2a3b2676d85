package com.snail.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/**
	 * Zips a file, or a folder with everything under it, into zipPath.
	 */
	public static void zipFolder(String srcFileOrDir, String zipPath) throws Exception {
		File src = new File(srcFileOrDir);
		// Creates or truncates zipPath. The stream is closed even when zipping throws, which can
		// leave a partial archive behind.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			zipFile(src, src.getName(), out);
		} finally {
			out.close();
		}
	}

	private static void zipFile(File file, String entryName, ZipOutputStream out) throws Exception {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// A directory gets its own entry ending in "/", so empty folders are kept in the
			// archive.
			out.putNextEntry(new ZipEntry(entryName + "/"));
			out.closeEntry();
			// listFiles returns null for a directory it cannot read; such a folder is stored as
			// empty.
			if (children != null) {
				for (File child : children) {
					// Names always use "/" and start at the source's own name. For example, "logs"
					// holding "a.txt" gives "logs/" and "logs/a.txt".
					zipFile(child, entryName + "/" + child.getName(), out);
				}
			}
			return;
		}
		out.putNextEntry(new ZipEntry(entryName));
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		out.closeEntry();
	}
}
