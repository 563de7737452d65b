/*
 * Measures and empties the app's cache folders. Both public methods walk the internal cache and,
 * only while external storage is mounted, the external one, so the reported size and the clearing
 * always cover the same folders.
 */
package com.brataro.safecampus.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache: its internal cache folder and, with external storage mounted, its external one.
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		// listFiles gives null for a folder that can't be read; such a folder then counts as 0
		// bytes.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Empties a subfolder before deleting it, since a folder with content isn't
				// removed; the cache folders themselves are kept.
				deleteContents(child);
				child.delete();
			}
		}
	}

	/**
	 * Bytes as B, or KB, MB or GB with two decimals.
	 */
	private static String getFormatSize(long size) {
		String[] units = { "B", "KB", "MB", "GB" };
		double value = size;
		int unit = 0;
		// Divides by 1024 until the value is below 1024 or the unit is GB: 1536 gives 1.50KB, 1023
		// stays 1023B, and very large sizes still end in GB.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return unit == 0 ? size + "B" : String.format(Locale.US, "%.2f%s", value, units[unit]);
	}
}
