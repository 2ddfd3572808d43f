/*
 * Static helpers over file paths: creating folders and files, writing and reading whole files as
 * UTF-8 text, recursive delete, copy, listing zip files and extracting them. Both unzip variants
 * pass each entry through writeEntry, which resolves the entry name against the target folder and
 * rejects any entry that lands outside it, and every byte transfer goes through the one 8 KB copy
 * loop. Several methods ignore the boolean results of mkdirs, delete and createNewFile.
 */
package com.syviria.iyike.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * File helpers: folders, files, copy, read/write text and unzip.
 */
public class FileOperator {

	public static void newFolder(String folderPath) {
		new File(folderPath).mkdirs();
	}

	public static void newFile(String filePath) throws IOException {
		File file = new File(filePath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// Returns false without an error when the file exists, leaving its content as it is.
		file.createNewFile();
	}

	/** Creates the file (and its folders) if missing and writes the content into it. */
	public static void newFileIfNeeded(String filePath, String content) throws IOException {
		newFile(filePath);
		// FileOutputStream truncates, so earlier content is replaced on every call.
		OutputStream out = new FileOutputStream(filePath);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static String getStringFromFilePath(String filePath) throws IOException {
		InputStream in = new FileInputStream(filePath);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			// Reads the whole file into memory before decoding it as UTF-8.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** False for a null path (no page, no file). */
	public static boolean isFileExist(String filePath) {
		return filePath != null && new File(filePath).exists();
	}

	public static void delFile(String filePath) {
		new File(filePath).delete();
	}

	/** Deletes the folder with everything in it. */
	public static void delFolder(String folderPath) {
		// listFiles is null for a missing path or a plain file; then only the final delete runs.
		File[] files = new File(folderPath).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// Depth-first, so each folder is already empty when its own delete runs;
					// failed deletes are not reported.
					delFolder(f.getPath());
				} else {
					f.delete();
				}
			}
		}
		new File(folderPath).delete();
	}

	public static void copyFile(String srcPath, String destPath) throws IOException {
		InputStream in = new FileInputStream(srcPath);
		OutputStream out = null;
		try {
			out = new FileOutputStream(destPath);
			// The destination is overwritten, and in is closed even when opening destPath throws.
			copy(in, out);
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	/** The .zip files directly inside the folder. */
	public static ArrayList<File> listZipFiles(String folderPath) {
		ArrayList<File> list = new ArrayList<File>();
		File[] files = new File(folderPath).listFiles();
		if (files != null) {
			for (File f : files) {
				// Case-insensitive, so "A.ZIP" matches; subfolders are not searched.
				if (f.isFile() && f.getName().toLowerCase().endsWith(".zip")) {
					list.add(f);
				}
			}
		}
		return list;
	}

	/** Unzips into the folder; false if the file is not a readable zip. */
	public static boolean unzip(File zipFile, String folderPath) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipFile);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				InputStream in = zip.getInputStream(entry);
				try {
					writeEntry(entry, in, folderPath);
				} finally {
					in.close();
				}
			}
			return true;
		} catch (IOException e) {
			// Also reached when an entry points outside folderPath; entries written before the
			// failure stay on disk.
			return false;
		} finally {
			try {
				if (zip != null) {
					zip.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Closes neither in nor zin; the caller owns the stream.
	 */
	public static void unzip(InputStream in, String folderPath) throws IOException {
		ZipInputStream zin = new ZipInputStream(in);
		ZipEntry entry;
		while ((entry = zin.getNextEntry()) != null) {
			// Passes zin itself; its reads stop at the end of the current entry, so copy writes
			// just that entry.
			writeEntry(entry, zin, folderPath);
		}
	}

	private static void writeEntry(ZipEntry entry, InputStream in, String folderPath) throws IOException {
		File file = new File(folderPath, entry.getName());
		String dir = new File(folderPath).getCanonicalPath();
		String path = file.getCanonicalPath();
		// Canonical paths resolve "..": with folder /data/a, entry "../b.txt" becomes /data/b.txt
		// and is rejected, and the separator suffix keeps /data/ab from passing as inside /data/a.
		if (!path.equals(dir) && !path.startsWith(dir + File.separator)) {
			throw new IOException("Zip entry outside target folder: " + entry.getName());
		}
		if (entry.isDirectory()) {
			file.mkdirs();
			return;
		}
		// An archive may list a file without its folder entry, so the parent is created for each
		// file.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			copy(in, out);
		} finally {
			out.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
