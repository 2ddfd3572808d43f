/*
 * Decodes an image file into a reduced thumbnail on a new thread per call, then hands it, with the
 * ImageView it was meant for, to an ImgCallBack on the main thread. The only shared state is a
 * Handler bound to the main looper, created in the constructor from the given context.
 */
package com.syviria.iyike.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

/**
 * Loads image thumbnails off the UI thread.
 */
public class Util {
	private static final int THUMB_SIZE = 200;
	private Handler mHandler;

	public Util(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	/**
	 * Decodes a down-sampled thumbnail of path and hands it to callBack on the UI thread.
	 */
	public void imgExcute(final ImageView imageView, final ImgCallBack callBack, final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The first decode reads only the dimensions, so the sample size is chosen before
				// any pixels are allocated.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int sample = 1;
				// Doubles the sample while half of the current shorter side still reaches
				// THUMB_SIZE; for 1600x1200, 1200/2 and 1200/4 pass and 1200/8 = 150 stops, so
				// sample 4 gives about 400x300.
				while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= THUMB_SIZE) {
					sample *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = sample;
				final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread; bitmap is null when the file could not be
						// decoded, so the callback has to handle that.
						callBack.resultImgCall(imageView, bitmap);
					}
				});
			}
		}).start();
	}
}
