// Stand-in for the afinal library's image loader: HTTP (and local file) loads on a small pool, memory (LruCache) and disk cache.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {
    private static FinalBitmap sInstance;

    private final Context mContext;
    private final File mDiskDir;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mPool = Executors.newFixedThreadPool(3);
    private final Map<View, String> mViewUrls = new WeakHashMap<View, String>();
    private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private Bitmap mLoadingBitmap;
    private Bitmap mFailBitmap;

    private FinalBitmap(Context context) {
        mContext = context;
        mDiskDir = new File(context.getCacheDir(), "afinal");
        mDiskDir.mkdirs();
    }

    public static synchronized FinalBitmap create(Context context) {
        if (sInstance == null) {
            sInstance = new FinalBitmap(context.getApplicationContext());
        }
        return sInstance;
    }

    public FinalBitmap configLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
        return this;
    }

    public FinalBitmap configLoadfailImage(int resId) {
        mFailBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
        return this;
    }

    public void display(View view, String url) {
        display(view, url, mLoadingBitmap, mFailBitmap);
    }

    public void display(final View view, final String url, Bitmap loadingBitmap, final Bitmap failBitmap) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mViewUrls.put(view, url);
        Bitmap cached = mMemoryCache.get(url);
        if (cached != null) {
            setBitmap(view, cached);
            return;
        }
        if (loadingBitmap != null) {
            setBitmap(view, loadingBitmap);
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap != null) {
                    mMemoryCache.put(url, bitmap);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled view may have been asked for another url meanwhile.
                        if (url.equals(mViewUrls.get(view))) {
                            Bitmap shown = bitmap != null ? bitmap : failBitmap;
                            if (shown != null) {
                                setBitmap(view, shown);
                            }
                        }
                    }
                });
            }
        });
    }

    public void clearCache(String url) {
        mMemoryCache.remove(url);
        clearDiskCache(url);
    }

    public void clearDiskCache(String url) {
        diskFile(url).delete();
    }

    public Bitmap getBitmapFromDiskCache(String url) {
        return BitmapFactory.decodeFile(diskFile(url).getPath());
    }

    private File diskFile(String url) {
        return new File(mDiskDir, Integer.toHexString(url.hashCode()));
    }

    private Bitmap load(String url) {
        if (new File(url).isFile()) {  // a local picture, as afinal loads plain paths too
            return BitmapFactory.decodeFile(url);
        }
        File file = diskFile(url);
        if (!file.exists()) {
            File tmp = new File(file.getPath() + ".tmp");
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(20000);
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                tmp.renameTo(file);
            } catch (IOException e) {
                tmp.delete();
                return null;
            }
        }
        // Decodes the file at full size with no sampling, where afinal scales images down to its
        // configured display size.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            file.delete();
        }
        return bitmap;
    }

    @SuppressWarnings("deprecation")
    private void setBitmap(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
        }
    }
}
