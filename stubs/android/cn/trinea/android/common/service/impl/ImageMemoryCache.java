// Stand-in for trinea android-common's ImageMemoryCache: loads images by HTTP GET on background
// threads, keeps them in a memory cache and calls the listener back on the main thread.
package cn.trinea.android.common.service.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.trinea.android.common.entity.CacheObject;
import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.entity.FailedReason.FailedType;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageMemoryCache {
	private static final int MAX_SIZE = 64;
	private static final ExecutorService LOADERS = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "image-loader");
		t.setDaemon(true);
		return t;
	});

	private final Map<String, CacheObject<Bitmap>> cache = new LinkedHashMap<String, CacheObject<Bitmap>>();
	private final Map<String, List<View>> waiting = new HashMap<String, List<View>>();
	private Comparator<CacheObject<?>> removeType = new RemoveTypeEnterTimeFirst();
	private OnImageCallbackListener listener;
	private int httpReadTimeOut = 10000;
	private boolean openWaitingQueue;
	private long validTime = -1;
	private int compressSize = 1;

	public interface OnImageCallbackListener {
		void onPreGet(String imageUrl, View view);

		void onGetNotInCache(String imageUrl, View view);

		void onGetSuccess(String imageUrl, Bitmap loadedImage, View view, boolean isInCache);

		void onGetFailed(String imageUrl, Bitmap loadedImage, View view, FailedReason failedReason);
	}

	public void setOnImageCallbackListener(OnImageCallbackListener listener) {
		this.listener = listener;
	}

	public void setCacheFullRemoveType(Comparator<CacheObject<?>> removeType) {
		this.removeType = removeType;
	}

	public void setHttpReadTimeOut(int millis) {
		httpReadTimeOut = millis;
	}

	public void setOpenWaitingQueue(boolean open) {
		openWaitingQueue = open;
	}

	public void setValidTime(long millis) {
		validTime = millis;
	}

	public void setCompressSize(int sampleSize) {
		compressSize = sampleSize;
	}

	public CacheObject<Bitmap> get(String url) {
		synchronized (cache) {
			CacheObject<Bitmap> o = cache.get(url);
			if (o != null && validTime >= 0 && System.currentTimeMillis() - o.getEnterTime() > validTime) {
				cache.remove(url);
				return null;
			}
			return o;
		}
	}

	public void get(String url, View view) {
		listener.onPreGet(url, view);
		CacheObject<Bitmap> o = get(url);
		if (o != null) {
			listener.onGetSuccess(url, o.getData(), view, true);
		} else {
			listener.onGetNotInCache(url, view);
			load(url, view);
		}
	}

	public void get(String url, List<String> urlList, View view) {
		get(url, view);
		for (String other : urlList) {
			if (!other.equals(url) && get(other) == null) {
				load(other, null);
			}
		}
	}

	public void remove(String url) {
		synchronized (cache) {
			cache.remove(url);
		}
	}

	public void clear() {
		synchronized (cache) {
			cache.clear();
		}
	}

	protected byte[] fetch(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(httpReadTimeOut);
		c.setReadTimeout(httpReadTimeOut);
		try {
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
			}
			try (InputStream in = c.getInputStream()) {
				return in.readAllBytes();
			}
		} finally {
			c.disconnect();
		}
	}

	private void load(final String url, View view) {
		final List<View> views;
		synchronized (waiting) {
			if (openWaitingQueue && waiting.containsKey(url)) {
				waiting.get(url).add(view);
				return;
			}
			views = new ArrayList<View>();
			views.add(view);
			if (openWaitingQueue) {
				waiting.put(url, views);
			}
		}
		LOADERS.execute(() -> {
			Bitmap bitmap = null;
			FailedReason reason = null;
			try {
				byte[] data = fetch(url);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = compressSize;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				if (bitmap == null) {
					reason = new FailedReason(FailedType.ERROR_IO, new IOException("not an image: " + url));
				}
			} catch (IOException e) {
				reason = new FailedReason(FailedType.ERROR_IO, e);
			} catch (OutOfMemoryError e) {
				reason = new FailedReason(FailedType.ERROR_OUT_OF_MEMORY, e);
			}
			final Bitmap loaded = bitmap;
			final FailedReason failed = reason;
			new Handler(Looper.getMainLooper()).post(() -> {
				synchronized (waiting) {
					waiting.remove(url);
				}
				if (loaded != null) {
					put(url, loaded);
				}
				for (View v : views) {
					if (loaded != null) {
						listener.onGetSuccess(url, loaded, v, false);
					} else {
						listener.onGetFailed(url, null, v, failed);
					}
				}
			});
		});
	}

	private void put(String url, Bitmap bitmap) {
		synchronized (cache) {
			if (!cache.containsKey(url) && cache.size() >= MAX_SIZE) {
				Map.Entry<String, CacheObject<Bitmap>> first = null;
				for (Map.Entry<String, CacheObject<Bitmap>> e : cache.entrySet()) {
					if (first == null || removeType.compare(e.getValue(), first.getValue()) < 0) {
						first = e;
					}
				}
				cache.remove(first.getKey());
			}
			cache.put(url, new CacheObject<Bitmap>(bitmap));
		}
	}
}
