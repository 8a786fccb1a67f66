/*
 * One process-wide instance keeps an LRU of decoded thumbnails, keyed by asset path and bounded by
 * bitmap bytes. loadDrawable answers hits at once; on a miss it queues work on a single background
 * thread. That work reads the image bounds, picks a power-of-two sample size and decodes the
 * reduced bitmap. The bitmap is then posted to the main thread to be wrapped, cached and passed to
 * the listener, so the cache is only written on the main thread.
 */
package com.mivorio.dev623845.app675486;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnails of the bundled photos: decoded scaled down off the main thread, kept in memory and
 * handed to their listener on the main thread.
 */
final class ThumbnailCache {

    /** Longest side that a decoded thumbnail keeps at least, in pixels. */
    private static final int THUMBNAIL_SIDE = 256;

    /**
     * Created lazily under the class lock and kept for the life of the process.
     */
    private static ThumbnailCache instance;

    private final AssetManager assets;
    private final Resources resources;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    /**
     * The budget is one eighth of the maximum heap, in bytes because sizeOf counts bitmap bytes; a
     * 256 MB heap allows 32 MB of thumbnails. The min keeps it within int range.
     */
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    return value.getBitmap().getByteCount();
                }
            };

    private ThumbnailCache(Context context) {
        assets = context.getAssets();
        resources = context.getResources();
    }

    static synchronized ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the instance never holds on to the activity that
            // first asks.
            instance = new ThumbnailCache(context.getApplicationContext());
        }
        return instance;
    }

    /** The cached thumbnail, or null while it is decoded for the listener. */
    BitmapDrawable loadDrawable(final String assetPath, final ThumbnailLoadListener listener) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        // Two misses for the same path before the first decode finishes queue two decodes, and the
        // later put replaces the earlier entry.
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(assetPath);
                if (bitmap == null) {
                    // A failed decode ends here, so the listener is never called and the caller
                    // keeps its null result.
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
                        // Cached before the listener runs, so a later loadDrawable for the same
                        // path returns this same instance.
                        cache.put(assetPath, drawable);
                        listener.onLoad(drawable);
                    }
                });
            }
        });
        return null;
    }

    private Bitmap decode(String assetPath) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Bounds-only pass that fills outWidth and outHeight without allocating pixels. It
            // uses up the stream, so the asset is opened again for the real decode.
            bounds.inJustDecodeBounds = true;
            InputStream in = assets.open(assetPath);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample while halving again would still leave the longest side at least
            // 256. For 1000x800 this gives 2 (1000/2=500 continues, 1000/4=250 stops), decoding
            // 500x400; anything under 512 keeps 1, as do the -1 bounds of a failed first pass.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= THUMBNAIL_SIDE) {
                options.inSampleSize *= 2;
            }
            in = assets.open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            // The decode task treats null as a failure.
            return null;
        }
    }
}
