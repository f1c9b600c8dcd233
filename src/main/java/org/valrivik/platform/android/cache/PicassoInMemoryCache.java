package org.valrivik.platform.android.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.squareup.picasso.Cache;

import java.util.ArrayList;

/**
 * Memory cache for Picasso, sized in bytes to one seventh of the app's memory class. It is cleared
 * by ValriVikActivity.invalidatePicassoCache when the theme changes.
 */
public class PicassoInMemoryCache implements Cache {
    private final LruCache<String, Bitmap> cache;

    public PicassoInMemoryCache(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClassMb = am != null ? am.getMemoryClass() : 16;
        int maxBytes = (int) (1024L * 1024L * memoryClassMb / 7);
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getAllocationByteCount();
            }
        };
    }

    @Override
    public Bitmap get(String key) {
        return cache.get(key);
    }

    @Override
    public void set(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            throw new NullPointerException("key == null || bitmap == null");
        }
        cache.put(key, bitmap);
    }

    @Override
    public int size() {
        return cache.size();
    }

    @Override
    public int maxSize() {
        return cache.maxSize();
    }

    @Override
    public void clear() {
        cache.evictAll();
    }

    /**
     * Picasso keys start with the URI followed by a line feed and the transformations.
     */
    @Override
    public void clearKeyUri(String keyPrefix) {
        for (String key : new ArrayList<>(cache.snapshot().keySet())) {
            if (key.startsWith(keyPrefix)) {
                cache.remove(key);
            }
        }
    }
}
