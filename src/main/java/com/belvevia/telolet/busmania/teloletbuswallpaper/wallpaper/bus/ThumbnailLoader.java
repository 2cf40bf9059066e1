package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Takes a decoded image to the view that waits for it. The view's tag names the asset path it
 * waits for; a view that was since bound to another photo, or given its image, is left alone.
 */
public class ThumbnailLoader {
    private final ImageView imageView;
    private final String assetPath;

    public ThumbnailLoader(final ImageView imageView, final String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    public void onImageLoaded(final BitmapDrawable drawable) {
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
