package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * The app's image cache: keeps the decoded photos of the asset folders in memory, and decodes
 * the missing ones through Glide.
 */
public final class AdManager {
    private static AdManager instance;

    private final Context context;
    private final LruCache<String, BitmapDrawable> cache;

    private AdManager(final Context context) {
        this.context = context;
        // An eighth of the heap, counted in bytes.
        this.cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized AdManager getInstance(final Context context) {
        if (instance == null) {
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached image of the asset at once, or else null; the image is then decoded in the
     * background and handed to the loader on the main thread. Call on the main thread.
     */
    public BitmapDrawable getDrawable(final String assetPath, final ThumbnailLoader loader) {
        final BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }

        Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                cache.put(assetPath, drawable);
                loader.onImageLoaded(drawable);
            }
        });
        return null;
    }
}
