// Stand-in for trinea android-common's ImageCache: the memory cache of ImageMemoryCache plus a
// second level of image files in a cache folder, whose URL-to-file index can be saved to and
// restored from the app's preferences.
package cn.trinea.android.common.service.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ImageCache extends ImageMemoryCache {
	private final Map<String, String> files = new HashMap<String, String>();
	private Context context;
	private String cacheFolder;

	/**
	 * The URL-to-file index is kept in shared preferences named by the tag in this stub; the
	 * library keeps it in a SQLite database.
	 */
	public void initData(Context context, String tag) {
		this.context = context;
		synchronized (files) {
			for (Map.Entry<String, ?> e : context.getSharedPreferences(tag, Context.MODE_PRIVATE).getAll().entrySet()) {
				if (new File((String) e.getValue()).isFile()) {
					files.put(e.getKey(), (String) e.getValue());
				}
			}
		}
	}

	public void saveDataToDb(Context context, String tag) {
		SharedPreferences.Editor editor = context.getSharedPreferences(tag, Context.MODE_PRIVATE).edit().clear();
		synchronized (files) {
			for (Map.Entry<String, String> e : files.entrySet()) {
				editor.putString(e.getKey(), e.getValue());
			}
		}
		editor.commit();
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setCacheFolder(String folder) {
		cacheFolder = folder;
	}

	public String getImagePath(String url) {
		synchronized (files) {
			return files.get(url);
		}
	}

	public void deleteUnusedFiles() {
		File[] all = new File(cacheFolder).listFiles();
		if (all == null) {
			return;
		}
		synchronized (files) {
			for (File f : all) {
				if (!files.containsValue(f.getPath())) {
					f.delete();
				}
			}
		}
	}

	@Override
	public void remove(String url) {
		super.remove(url);
		synchronized (files) {
			String path = files.remove(url);
			if (path != null) {
				new File(path).delete();
			}
		}
	}

	@Override
	public void clear() {
		super.clear();
		synchronized (files) {
			for (String path : files.values()) {
				new File(path).delete();
			}
			files.clear();
		}
	}

	@Override
	protected byte[] fetch(String url) throws IOException {
		String path = getImagePath(url);
		if (path != null && new File(path).isFile()) {
			return Files.readAllBytes(new File(path).toPath());
		}
		byte[] data = super.fetch(url);
		try {
			File folder = new File(cacheFolder);
			folder.mkdirs();
			File file = File.createTempFile("img", null, folder);
			try (OutputStream out = new FileOutputStream(file)) {
				out.write(data);
			}
			synchronized (files) {
				files.put(url, file.getPath());
			}
		} catch (IOException e) {
			Log.w("ImageCache", "image not kept in " + cacheFolder + ": " + e.getMessage());
		}
		return data;
	}
}
