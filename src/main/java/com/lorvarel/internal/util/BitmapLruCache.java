package com.lorvarel.internal.util;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/**
 * Entries are sized in kilobytes, so the capacity must also be given in kilobytes.
 */
public class BitmapLruCache extends SizedLruCache implements ImageLoader.ImageCache {

    @Override
    protected int sizeOf(Object key, Object value) {
        // Specify size as number of kilobytes of memory this entry takes
        return bitmapSizeKb((String) key, (Bitmap) value);
    }

    public BitmapLruCache() {
        this(defaultCacheSize());
    }

    public BitmapLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    /**
     * Example: a maxMemory of 256 MB gives 262144 KB, and this returns 32768 KB.
     */
    public static int defaultCacheSize() {
        // Get max available VM memory, exceeding this amount will
        // throw an OutOfMemory exception.
        // Stored in kilobytes as LruCache takes an int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        return maxMemory/8;
    }

    protected int bitmapSizeKb(String url, Bitmap bitmap) {
        // Integer division means a bitmap under 1 KB counts as 0. For example, a 10x10 ARGB_8888
        // bitmap is 400 bytes, so it counts as 0.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return (Bitmap) super.get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        super.put(key, bitmap);
    }
}
