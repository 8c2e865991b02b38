package net.syvodor.snap.util.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

import javax.inject.Inject;

/**
 * Bitmaps by file path, so an image can be shown before its file is written. Sized in kilobytes,
 * at an eighth of the heap.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> {

    @Inject
    public BitmapLruCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount() / 1024;
    }
}
