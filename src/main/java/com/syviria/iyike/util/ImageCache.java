/*
 * Process-wide memory cache of bitmaps keyed by file path, limited to 5 MiB of pixel data with
 * least-recently-used eviction. After clearCache the cache is gone for good: adds are ignored and
 * lookups return null.
 */
package com.syviria.iyike.util;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

public class ImageCache {

	/**
	 * The budget is in bytes, which matches sizeOf returning each bitmap's byte size.
	 */
	private final static int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5;

	// 图片缓存
	private LruCache<String, Bitmap> mMemoryCache = null;

	private static ImageCache mInstance = null;

	/**
	 * The clearCache call has no effect here because the field is still null.
	 */
	private ImageCache() {
		// 清空缓存
		clearCache();

		// 初始化缓存
		mMemoryCache = new LruCache<String, Bitmap>(DEFAULT_MEM_CACHE_SIZE) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return getBitmapSize(bitmap);
			}
		};
	}

	public synchronized static ImageCache getInstance() {
		if (mInstance == null) {
			mInstance = new ImageCache();
		}

		return mInstance;
	}

	public void addBitmapToCache(String path, Bitmap bitmap) {
		if (!TextUtils.isEmpty(path) && bitmap != null) {
			if (mMemoryCache != null) {
				if (mMemoryCache.get(path) == null) {
					// An existing entry for the same path is kept, not replaced.
					mMemoryCache.put(path, bitmap);
				}
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String path) {
		if (mMemoryCache != null) {
			final Bitmap memBitmap = mMemoryCache.get(path);
			if (memBitmap != null) {
				return memBitmap;
			}
		}

		return null;
	}

	/**
	 * Before API 12 the size is rows times height; for example, a 100x100 ARGB_8888 bitmap gives
	 * 400 x 100 = 40000 bytes.
	 */
	private static int getBitmapSize(Bitmap bitmap) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getByteCount();
		}
		// Pre HC-MR1
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	public void clearCache() {
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
			mMemoryCache = null;
		}
	}
}
