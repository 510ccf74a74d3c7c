/*
 * Unpacks a zip archive into a folder using the JDK zip streams, reading entries one after another
 * into files.
 */
package com.dalratix.myyamaha.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipManager {

	/**
	 * Extracts every entry of zip under dir, keeping its folders. Entries that would land outside
	 * dir are skipped. Errors are logged, not thrown.
	 */
	public static void unzip(File zip, File dir) {
		ZipInputStream in = null;
		try {
			// The trailing separator makes the prefix test exact: with dir /a/b, an entry that
			// resolves to /a/bc/x or to ../x fails it and is skipped.
			String root = dir.getCanonicalPath() + File.separator;
			in = new ZipInputStream(new FileInputStream(zip));
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(dir, entry.getName());
				if (!file.getCanonicalPath().startsWith(root)) continue;
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					// read returns -1 at the end of the current entry, so each file gets only its
					// own bytes; an existing file is overwritten.
					int count;
					while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			// An I/O error stops extraction, and the files already written stay.
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {}
		}
	}
}
