// Stand-in for the zongyou library's RequestManager: one Volley RequestQueue and ImageLoader.
package com.zongyou.library.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

public class RequestManager {

    private static final int CACHE_SIZE = 4 * 1024 * 1024;

    private static RequestQueue sRequestQueue;
    private static ImageLoader sImageLoader;

    private RequestManager() {
    }

    public static synchronized void init(Context context) {
        if (sRequestQueue != null) {
            sRequestQueue.stop();
        }
        sRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        sRequestQueue.start();
        sImageLoader = new ImageLoader(sRequestQueue, new BitmapCache(CACHE_SIZE));
    }

    public static void addRequest(Request<?> request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }
        getRequestQueue().add(request);
    }

    public static synchronized ImageLoader getImageLoader() {
        if (sImageLoader == null) {
            throw new IllegalStateException("RequestManager.init was not called");
        }
        return sImageLoader;
    }

    public static synchronized RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            throw new IllegalStateException("RequestManager.init was not called");
        }
        return sRequestQueue;
    }

    private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
