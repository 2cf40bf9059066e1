package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus.ads;

/**
 * The ad unit ids of the app's banners. The value is a placeholder for the unit id issued by the
 * ad network.
 */
public final class AdUnitIds {
    public static final String CONTENT = "content-banner-unit";

    private AdUnitIds() {
    }
}
