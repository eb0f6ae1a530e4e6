/*
 * Passes maxSize to android.util.LruCache; unless a subclass overrides sizeOf, each entry counts
 * as one.
 */
package com.lorvarel.internal.util;

import android.util.LruCache;

/**
 * A least-recently-used cache bounded by the total of sizeOf over its entries, in the unit the
 * subclass chooses (BitmapLruCache: kilobytes).
 */
public class SizedLruCache extends LruCache<Object, Object> {

    public SizedLruCache(int maxSize) {
        super(maxSize);
    }
}
