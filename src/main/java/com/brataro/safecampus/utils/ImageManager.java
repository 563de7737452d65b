/*
 * Wraps one ImageCache with a file folder in a lazily created singleton and loads images into
 * ImageViews. init must run before the first getInstance, because the private constructor hands
 * the static context to the cache while setting its folder, callback, eviction order, timeout and
 * compression. The get overloads tag the view with its URL and record a default image per URL; the
 * inner listener shows that default when the image is not cached and applies a loaded bitmap only
 * if the tag still matches. initData, saveData and storeDataToDb load and save cache state under
 * TAG_CACHE.
 */
package com.brataro.safecampus.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import cn.trinea.android.common.entity.CacheObject;
import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageMemoryCache;
import cn.trinea.android.common.service.impl.RemoveTypeEnterTimeFirst;
import cn.trinea.android.common.util.ObjectUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片二级缓存管理类
 */
public class ImageManager {
	/**
	 * 缓存标识
	 */
	public static final String TAG_CACHE = "imageCache";

	/**
	 * 默认文件缓存标识
	 */
	public static final String DEFAULT_CACHE_FOLDER = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "safecampus" + File.separator + TAG_CACHE;
	/**
	 * 实例化对象
	 */
	private static ImageManager sinstance;
	/**
	 * 上下文对象
	 */
	private static Context scontext;

	/**
	 * 缓存默认图片的Map
	 */
	private Map<String, Integer> defaultImageMap = new HashMap<String, Integer>();

	/**
	 * 图片缓存管理类
	 */
	private ImageCache imageCache = new ImageCache();

	/**
	 * 构造方法，完成相关初始化设置
	 */
	private ImageManager() {
		// 设置数据
		imageCache.initData(scontext, TAG_CACHE);

		// 设置缓存文件路径
		imageCache.setContext(scontext);
		// DEFAULT_CACHE_FOLDER is fixed when the class loads, under external storage at
		// safecampus/imageCache.
		imageCache.setCacheFolder(DEFAULT_CACHE_FOLDER);

		// 设置图片获取回调
		imageCache.setOnImageCallbackListener(new OnImageCallbackListenerImpl());
		// 设置缓存满时候的remove策略，按进入时间先后移除
		imageCache.setCacheFullRemoveType(new RemoveTypeEnterTimeFirst());
		// 设置网络读取超时时间
		imageCache.setHttpReadTimeOut(50000);
		// 开启等待队列，同一张图片同时下载时只下载一次
		imageCache.setOpenWaitingQueue(true);
		// 设置一级缓存有效期，-1表示永不过期
		imageCache.setValidTime(-1L);
		// 设定压缩尺寸
		imageCache.setCompressSize(1);
	}

	/**
	 * 获取单例对象
	 * 
	 * @return 返回对象
	 */
	public static synchronized ImageManager getInstance() {
		synchronized (ImageManager.class) {
			// Lazy creation under the class lock; the static synchronized method already holds
			// that lock, so the inner block re-enters it.
			if (sinstance == null) {
				sinstance = new ImageManager();
			}
		}
		return sinstance;
	}

	/**
	 * 删除未使用的缓存文件，并尝试删除缓存目录
	 * 
	 * @return 缓存目录是否被删除
	 */
	public boolean clearAllFiles() {
		// Unused files are deleted first because File.delete removes only an empty directory; the
		// result is true only if the folder existed and was empty by then.
		imageCache.deleteUnusedFiles();
		File file = new File(DEFAULT_CACHE_FOLDER);
		boolean flag = false;
		if (file.exists()) {
			flag = file.delete();
		}
		return flag;
	}

	/**
	 * 重置缓存
	 * 
	 * @param compressSize
	 *            未使用
	 */
	public static void reset(int compressSize) {
		synchronized (ImageManager.class) {
			// The new instance is built with the current context and default settings; callers
			// still holding the old instance keep using it, along with its default-image map.
			sinstance = null;
			sinstance = new ImageManager();
		}
	}

	/**
	 * 根据key清除指定图片缓存
	 * 
	 * @param key
	 *            缓存的key
	 */
	public void removeKey(String key) {
		imageCache.remove(key);
	}

	/**
	 * 根据URL获得图片存储路径
	 * 
	 * @param url
	 *            图片URL
	 * @return String 图片存储路径
	 */
	public String getImagePath(String url) {
		return imageCache.getImagePath(url);
	}

	/**
	 * 初始化方法，主要作用就是初始化context
	 * 
	 * @param context
	 *            应用程序上下文对象
	 */
	public static void init(Context context) {
		// The context must be stored before getInstance builds the instance; if one already
		// exists, it keeps the context it was built with, while later storeDataToDb calls use the
		// new one.
		scontext = context;
		getInstance();
	}

	/**
	 * 图片缓存主方法
	 * 
	 * @param imageUrl
	 *            图片URL
	 * @param imageView
	 *            imageView对象
	 * @param defaultImageId
	 *            默认显示图片
	 */
	public void get(String imageUrl, ImageView imageView, Integer defaultImageId) {
		// set tag
		imageView.setTag(imageUrl);
		// set default image, source id
		defaultImageMap.put(imageUrl, defaultImageId);
		// first level get, imageView can be null
		imageCache.get(imageUrl, imageView);
	}

	/**
	 * 从缓存中获取图片
	 * 
	 * @param imageUrl
	 *            图片URL
	 * @return 缓存中的图片，没有则为null
	 */
	public Bitmap get(String imageUrl) {
		Bitmap mBitmap = null;
		// Returns null when the cache has no entry or the entry holds no bitmap.
		CacheObject<Bitmap> cache_bmp = imageCache.get(imageUrl);

		if (cache_bmp != null && cache_bmp.getData() != null) {
			mBitmap = cache_bmp.getData();
		}
		return mBitmap;
	}

	/**
	 * 图片缓存主方法,适用于有地址集合的情况
	 * 
	 * @param imageUrl
	 *            图片URL
	 * @param imageView
	 *            imageView对象
	 * @param urlList
	 *            图片URL集合
	 * @param defaultImageId
	 *            默认显示图片
	 */
	public void get(String imageUrl, ImageView imageView, List<String> urlList,
			Integer defaultImageId) {
		// The URL goes into the tag before the cache call so onGetSuccess can tell whether this
		// view still wants this image; default-image entries are only ever added, one per distinct
		// URL.
		imageView.setTag(imageUrl);
		defaultImageMap.put(imageUrl, defaultImageId);
		imageCache.get(imageUrl, urlList, imageView);
	}

	/**
	 * 自定义的图片OnImageCallbackListener
	 */
	private class OnImageCallbackListenerImpl implements
			ImageMemoryCache.OnImageCallbackListener {

		/**
		 * 获取前回调，不做处理
		 */
		@Override
		public void onPreGet(String imageUrl, View view) {
		}

		/**
		 * 调用onGetFailed方法，主要写入错误日志
		 */
		@Override
		public void onGetFailed(String imageUrl, Bitmap imageDrawable,
				View view, FailedReason failedReason) {
			StringBuilder sb = new StringBuilder(128);
			sb.append("get image ").append(imageUrl)
					.append(" error, failed type is: ")
					.append(failedReason.getFailedType())
					.append(", failed reason is: ")
					.append(failedReason.getCause().getMessage());
			Log.e(TAG_CACHE, sb.toString());
		}

		/**
		 * 调用onGetNotInCache方法，主要通过设置默认图片资源
		 */
		@Override
		public void onGetNotInCache(String imageUrl, View view) {
			if (view != null && view instanceof ImageView) {
				// The default is applied only when a get call recorded a non-null resource id for
				// this URL.
				if (defaultImageMap.containsKey(imageUrl)) {
					Integer imageSourceId = defaultImageMap.get(imageUrl);
					if (imageSourceId != null) {
						((ImageView) view).setImageResource(imageSourceId.intValue());
					}
				}
			}
		}

		/**
		 * 调用onGetSuccess方法，图片地址与imageview的tag一致时显示图片
		 */
		@Override
		public void onGetSuccess(String imageUrl, Bitmap imageDrawable,
				View view, boolean isInCache) {
			if (view != null && imageDrawable != null) {
				ImageView imageView = (ImageView) view;
				String tagUrl = (String) imageView.getTag();
				// A recycled view may already be tagged with a newer URL, and this check keeps a
				// late bitmap from replacing it.
				if (ObjectUtils.isEquals(tagUrl, imageUrl)) {
					imageView.setImageBitmap(imageDrawable);
				}


			}
		}

	}

	/**
	 * 保存数据到数据库
	 */
	public void storeDataToDb() {
		// Uses the context stored by init, whereas saveData takes one as an argument.
		imageCache.saveDataToDb(scontext, TAG_CACHE);
	}

	/**
	 * 渐变动画
	 * 
	 * @param durationMillis
	 *            动画时间
	 * @return AlphaAnimation 对象
	 */
	private static AlphaAnimation getInAlphaAnimation(long durationMillis) {
		AlphaAnimation inAlphaAnimation = new AlphaAnimation(0, 1);
		inAlphaAnimation.setDuration(durationMillis);
		return inAlphaAnimation;
	}

	public void clear() {
		imageCache.clear();
	}

	public void initData(Context context) {
		// Runs the cache's initData under TAG_CACHE with the given context, as the constructor
		// does with the stored one.
		imageCache.initData(context, TAG_CACHE);

	}

	public void saveData(Context context) {
		imageCache.saveDataToDb(context, TAG_CACHE);
	}

}
