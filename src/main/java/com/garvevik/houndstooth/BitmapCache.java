package com.garvevik.houndstooth;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/** The process's decoded thumbnails by asset path, within an eighth of the app's memory class. */
public final class BitmapCache {

    private static BitmapCache instance;
    private final LruCache<String, BitmapDrawable> cache;

    private BitmapCache(int maxBytes) {
        cache = new LruCache<String, BitmapDrawable>(maxBytes) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            instance = new BitmapCache(manager.getMemoryClass() * 1024 * 1024 / 8);
        }
        return instance;
    }

    /** The cached drawable for the key, or null after starting the task that loads it. */
    public BitmapDrawable getDrawable(String key, ThumbnailLoadTask task) {
        BitmapDrawable drawable = cache.get(key);
        if (drawable == null) {
            task.execute();
        }
        return drawable;
    }

    void put(String key, BitmapDrawable drawable) {
        cache.put(key, drawable);
    }
}
