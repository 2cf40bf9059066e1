package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pager of the photo screens, one photo a page.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * The photo view of the page on screen; the screens drop it when another page is selected.
     */
    public View currentPhotoView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
