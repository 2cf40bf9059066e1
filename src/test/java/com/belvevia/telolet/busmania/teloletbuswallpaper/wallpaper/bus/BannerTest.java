/*
 * Checks that each gallery screen ends with exactly one content banner once the ad load posted
 * from AndromoActivity.onCreate has run, replacing whatever the holder held right after create.
 */
package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus.ads.AdUnitIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import adnetwork.BannerView;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void everyGalleryScreenHoldsOneBannerAfterItsDelayedLoad() {
        for (Class<? extends AppCompatActivity> screen : Screens.GALLERY_SCREENS) {
            final ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).create();
            final LinearLayout holder = controller.get().findViewById(R.id.contentAdLayout);
            // Whatever the holder holds right after create, possibly null; the posted load has not
            // run yet.
            final View loadedOnCreate = holder.getChildAt(0);

            controller.start().postCreate(null).resume().visible();
            // Idling the main looper runs the posted onDelayedAdLoad.
            Screens.idle();
            assertEquals(1, holder.getChildCount());
            // A different child shows that the delayed load replaced the holder's content rather
            // than keeping the first view.
            assertNotSame(loadedOnCreate, holder.getChildAt(0));
            assertEquals(AdUnitIds.CONTENT, ((BannerView) holder.getChildAt(0)).getAdUnitId());
        }
    }
}
