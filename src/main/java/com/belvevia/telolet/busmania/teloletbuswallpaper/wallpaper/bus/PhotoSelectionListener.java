package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

/**
 * Told which thumbnail of a photo index was tapped.
 */
public interface PhotoSelectionListener {
    void openPhoto(int index);
}
