package com.alriza.utils.commonUtils.fileUtils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's data folder (cache/, img/, update/ live under it) and file copies.
 */
public class FileUtils {

	/** The app's external files folder, or its internal one without external storage; no trailing slash. */
	public static String getCurrentDataPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
	}

	public static boolean makeDirs(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static void copyFile(String from, String to) throws IOException {
		File target = new File(to);
		makeDirs(target.getParent());
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/** Deletes the file, or the folder with all it holds. */
	public static void deleteFile(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child.getPath());
			}
		}
		file.delete();
	}

	/** The file's text (UTF-8). */
	public static String readFilesToString(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			java.io.ByteArrayOutputStream text = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				text.write(buffer, 0, len);
			}
			return text.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
