/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) BitmapUtils, which the Maven registry does not serve.
 * Members used by the app: BitmapUtils(Context) and display(ImageView, String url, BitmapDisplayConfig).
 * The image is fetched with OkHttp (or read from a local path) on a background thread, decoded with
 * BitmapFactory, kept in a small memory cache, and set on the view on the main thread if the view
 * has not been asked to show another url meanwhile.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BitmapUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return Math.max(1, value.getByteCount());
        }
    };
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BitmapUtils-loader");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Latest url requested for each view, so a recycled view does not get an older image. */
    private final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();

    /** The context is not needed by this stand-in (no disk cache). */
    public BitmapUtils(Context context) {
    }

    /**
     * config is never read, so no loading or failure image is shown and a failed load leaves the
     * current image; xUtils applies the BitmapDisplayConfig's images.
     */
    public void display(final ImageView view, final String url, BitmapDisplayConfig config) {
        if (view == null || url == null || url.isEmpty()) {
            return;
        }
        synchronized (requested) {
            requested.put(view, url);
        }
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                CACHE.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String wanted;
                        synchronized (requested) {
                            wanted = requested.get(view);
                        }
                        if (url.equals(wanted)) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        String lower = url.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            String path = lower.startsWith("file://") ? url.substring("file://".length()) : url;
            return BitmapFactory.decodeFile(path);
        }
        try {
            Response response = CLIENT.newCall(new Request.Builder().url(url).get().build()).execute();
            try {
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                byte[] data = response.body().bytes();
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            } finally {
                response.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
