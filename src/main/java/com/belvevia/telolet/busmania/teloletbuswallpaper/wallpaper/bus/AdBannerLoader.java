package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import android.app.Activity;
import android.widget.LinearLayout;

import adnetwork.BannerView;

/**
 * Puts a banner of the ad network into a screen's banner holder.
 */
public final class AdBannerLoader {
    private AdBannerLoader() {
    }

    /**
     * Loads one banner of the unit into the holder, in place of any banner it held.
     */
    public static void loadBanner(final Activity activity, final LinearLayout holder, final String adUnitId) {
        holder.removeAllViews();
        final BannerView banner = new BannerView(activity);
        banner.setAdUnitId(adUnitId);
        holder.addView(banner);
        banner.loadAd();
    }
}
