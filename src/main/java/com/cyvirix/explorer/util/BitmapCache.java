/*
 * Keeps one process-wide map from string keys to bitmaps while tracking their total allocation
 * bytes. When an insert finds the limits exceeded, the whole map is cleared first rather than
 * evicting single entries.
 */
package com.cyvirix.explorer.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class BitmapCache
{
    private static final String TAG = BitmapCache.class.getName();
    private static final int MAX_ITEMS = 10000;
    private static final int MAX_SIZE = 2 * 1024 * 1024;

    private static BitmapCache instance;

    public static BitmapCache getInstance()
    {
        if (instance == null)
        {
            instance = new BitmapCache();
        }
        return instance;
    }

    private Map<String,Bitmap> cache;
    /**
     * Sum of getAllocationByteCount over the stored bitmaps.
     */
    private long size = 0;

    private BitmapCache()
    {
        Log.d(TAG, "init");

        cache = new HashMap<>();
    }

    public void put(String key, Bitmap bitmap)
    {
        Log.d(TAG, "put");

        if (key == null)
        {
            Log.w(TAG, "key is null");
        } else
        if (bitmap == null)
        {
            Log.w(TAG, "bitmap is null");
        } else
        {
            // The strict check runs before adding, so a bitmap can push the cache past either
            // limit until the next put.
            if (cache.size() > MAX_ITEMS || size > MAX_SIZE)
            {
                Log.d(TAG, "cache maxed out, clearing");

                cache.clear();
                size = 0;
            }

            // Subtracting the replaced bitmap keeps size a true sum: size S, an old 1000 bytes and
            // a new 4000 give S + 3000.
            if (cache.containsKey(key))
            {
                size -= cache.get(key).getAllocationByteCount();
            }

            cache.put(key, bitmap);
            size += bitmap.getAllocationByteCount();

            Log.d(TAG, "bitmap cache items = " + cache.size());
            Log.d(TAG, "bitmap cache size = " + size);
        }
    }

    /**
     * Returns null for unknown keys, including any cleared by put.
     */
    public Bitmap get(String key)
    {
        return cache.get(key);
    }
}
