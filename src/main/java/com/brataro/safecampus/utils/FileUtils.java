/*
 * Copies a stream into a file under external storage in 4 KB chunks and hands back the written
 * file, or null.
 */
package com.brataro.safecampus.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Writes the stream to dir/fileName under the external storage root, creating dir, and
	 * returns the file; null when writing fails.
	 */
	public File write2SDFromInput(String dir, String fileName, InputStream input) {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		// If the folder can't be made, opening the file throws and the method returns null.
		folder.mkdirs();
		File file = new File(folder, fileName);
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = input.read(buf)) != -1) {
				output.write(buf, 0, n);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				// The input is closed on success and on failure alike, so the caller must not use
				// it afterwards.
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
