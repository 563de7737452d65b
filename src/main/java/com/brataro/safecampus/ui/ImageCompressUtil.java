/*
 * Shrinks a bitmap to fit a given size by re-encoding it and decoding it again with a sample size.
 */
package com.brataro.safecampus.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩
 */
public class ImageCompressUtil {

	/**
	 * Returns a new bitmap decoded with the smallest power-of-two inSampleSize that fits it within
	 * maxWidth x maxHeight; the given bitmap is left as it is.
	 */
	public static Bitmap compressBySize(Bitmap bitmap, int maxWidth, int maxHeight) {
		int sampleSize = 1;
		// Rounds up, as ceil(side/sampleSize): 1000x600 into 400x400 tries 1 (1000 is too wide),
		// then 2 (500 is too wide), and stops at 4 (250x150).
		while ((bitmap.getWidth() + sampleSize - 1) / sampleSize > maxWidth
				|| (bitmap.getHeight() + sampleSize - 1) / sampleSize > maxHeight) {
			sampleSize *= 2;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The PNG round trip gives BitmapFactory encoded bytes it can subsample, at the cost of a
		// full encoded copy in memory.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		byte[] data = out.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
