/*
 * Launches the three photo screens through the activity given at construction, each with
 * startActivityForResult, so every answer comes back to that activity's result handling. crop is
 * separate from the two pickers and works on any image Uri passed to it.
 */
package com.brataro.safecampus.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts the camera, the gallery and the crop screen for a head photo; the activity gets the
 * results under the request codes below (camera 1006, gallery 1007, crop 1008). The camera
 * writes to PHOTO_FILE_NAME under the external storage root; the crop returns the bitmap as the
 * "data" extra.
 */
public class BitmapUtil {

	public static final String PHOTO_FILE_NAME = "safecampus_photo.jpg";

	private static final int PHOTO_REQUEST_CAMERA = 1006;

	private static final int PHOTO_REQUEST_GALLERY = 1007;

	private static final int PHOTO_REQUEST_CUT = 1008;

	private Activity activity;

	public BitmapUtil(Activity activity) {
		this.activity = activity;
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public void doTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without mounted storage no output file is named, so the camera app keeps the picture
		// itself and may return only a small bitmap in the result.
		if (hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		activity.startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	public void doCropPhoto() {
		// Opens an image picker only; nothing is cropped here.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	public void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Square selection, scaled to 250 by 250 pixels.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
}
