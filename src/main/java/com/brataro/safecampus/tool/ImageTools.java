/*
 * Writes a Bitmap to a file.
 */
package com.brataro.safecampus.tool;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageTools {

	/**
	 * Writes the bitmap to path as PNG.
	 */
	public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			// PNG is lossless, so the quality of 100 has no effect; the finally block closes the
			// file even when compress fails.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
