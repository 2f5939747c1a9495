// Stand-in for KJFrame's KJBitmap: loads images over HTTP on a worker thread and shows them in a view.
package org.kymjs.kjframe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片加载：子线程用 HttpURLConnection 下载并解码，回到主线程显示并回调；
 * 已加载的图片按 url 保存在内存缓存中。ImageView 设置图片，其他 View 设置背景。
 */
public class KJBitmap {
    /**
     * The only cache in this stub lives in memory and holds at most 40 bitmaps, counted by entry
     * since sizeOf is not overridden; KJFrame's KJBitmap also keeps a disk cache, so here an
     * evicted image is downloaded again.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(40);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void display(View view, String url) {
        doDisplay(view, url, null, null, null);
    }

    public void display(View view, String url, BitmapCallBack callback) {
        doDisplay(view, url, null, null, callback);
    }

    /** 本实现不按宽高缩放，loadingResId 同时作为加载中和失败时的图片 */
    public void display(View view, String url, int width, int height, int loadingResId) {
        Drawable d = view.getContext().getDrawable(loadingResId);
        doDisplay(view, url, d, d, null);
    }

    public void displayWithDefWH(View view, String url, Drawable loading, Drawable error,
                                 BitmapCallBack callback) {
        doDisplay(view, url, loading, error, callback);
    }

    /** 只从内存缓存显示，没有缓存时显示默认图片 */
    public void displayCacheOrDefult(View view, String url, int defaultResId) {
        Bitmap bitmap = url == null ? null : memoryCache.get(url);
        if (bitmap != null) {
            setBitmap(view, bitmap);
        } else {
            setDrawable(view, view.getContext().getDrawable(defaultResId));
        }
    }

    private void doDisplay(final View view, final String url, Drawable loading,
                           final Drawable error, final BitmapCallBack callback) {
        if (callback != null) {
            callback.onPreLoad();
        }
        if (StringUtils.isEmpty(url)) {
            deliver(view, null, new IllegalArgumentException("image url is empty"), error, callback);
            return;
        }
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            deliver(view, cached, null, error, callback);
            return;
        }
        if (loading != null) {
            setDrawable(view, loading);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception failure = null;
                try {
                    bitmap = download(url);
                    memoryCache.put(url, bitmap);
                } catch (Exception e) {
                    failure = e;
                }
                final Bitmap result = bitmap;
                final Exception err = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(view, result, err, error, callback);
                    }
                });
            }
        }).start();
    }

    private static Bitmap download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                throw new IOException("not an image: " + url);
            }
            return bitmap;
        } finally {
            conn.disconnect();
        }
    }

    /** 主线程：显示结果并回调，bitmap 为 null 时按失败处理 */
    private void deliver(View view, Bitmap bitmap, Exception e, Drawable error,
                         BitmapCallBack callback) {
        if (bitmap != null) {
            setBitmap(view, bitmap);
        } else if (error != null) {
            setDrawable(view, error);
        }
        if (callback != null) {
            if (bitmap != null) {
                callback.onSuccess(bitmap);
            } else {
                callback.onFailure(e);
            }
            callback.onFinish();
        }
    }

    private static void setBitmap(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    private static void setDrawable(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }
}
