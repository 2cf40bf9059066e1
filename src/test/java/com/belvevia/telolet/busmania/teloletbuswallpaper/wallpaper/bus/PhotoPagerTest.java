/*
 * Robolectric checks of the two photo screens, opened at the index given in the index_position
 * extra. The pager starts at that photo and moves on. Each page shows its title and a photo whose
 * centre colour matches the gallery's placeholder. Captions start hidden and survive recreation
 * after a toggle. The options menu offers the wallpaper and share entries but no captions entry.
 * Native graphics mode lets the test read back real decoded pixels.
 */
package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPagerTest {
    /**
     * Resource names of each gallery's title arrays, indexed like PHOTO_SCREENS, and looked up by
     * name in assertShowsPhoto.
     */
    private static final String[] TITLES = {"Gallery79354_photo_titles", "Gallery79358_photo_titles"};

    static Intent atPhoto(int gallery, int index) {
        return new Intent(RuntimeEnvironment.getApplication(), Screens.PHOTO_SCREENS.get(gallery)).putExtra("index_position", index);
    }

    /** The view of the pager's page for a photo. */
    static View page(Activity activity, int index) {
        final ViewPager pager = activity.findViewById(R.id.pager);
        // Goes through the adapter, since ViewPager has no public accessor for the page at a
        // position.
        return ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, index)).getView();
    }

    private static void assertShowsPhoto(Activity activity, int gallery, int index) throws Exception {
        final View page = page(activity, index);
        final String[] titles = activity.getResources().getStringArray(
                activity.getResources().getIdentifier(TITLES[gallery], "array", activity.getPackageName()));
        assertEquals(titles[index], ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        final ImageView photo = page.findViewById(R.id.photo);
        // Glide decodes off the main thread, so the image may appear only after several looper
        // turns; waitFor polls for it.
        Screens.waitFor(() -> photo.getDrawable() != null);
        // Compares the centre pixel with a tolerance. For example, gallery 0, index 1 expects
        // 0x388E3C, within 12 in each channel.
        assertTrue(Screens.near(Screens.shownColour(photo), Screens.PHOTO_COLOURS[gallery][index]));
    }

    @Test
    public void opensAtTheTappedPhotoAndSwipesToTheNext() throws Exception {
        for (int gallery = 0; gallery < 2; gallery++) {
            final Activity activity = Screens.open(Screens.PHOTO_SCREENS.get(gallery), atPhoto(gallery, 1));
            final ViewPager pager = activity.findViewById(R.id.pager);
            // The index_position extra of 1 makes the pager open on the second photo.
            assertEquals(1, pager.getCurrentItem());
            assertShowsPhoto(activity, gallery, 1);

            // Jumping without a smooth scroll and then idling lets the pager create the page for
            // index 2 before it is read.
            pager.setCurrentItem(2, false);
            Screens.idle();
            assertShowsPhoto(activity, gallery, 2);
        }
    }

    @Test
    public void captionsStartHiddenAndKeepTheirStateAcrossRecreation() {
        for (int gallery = 0; gallery < 2; gallery++) {
            final ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Screens.PHOTO_SCREENS.get(gallery), atPhoto(gallery, 0)).setup();
            Screens.idle();
            assertEquals(View.GONE, page(controller.get(), 0).findViewById(R.id.caption_panel).getVisibility());

            // Toggles through onOptionsItemSelected with the captions id, although the menu lists
            // no such item; the screen's handler still acts on the id.
            controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.captions));
            assertEquals(View.VISIBLE, page(controller.get(), 0).findViewById(R.id.caption_panel).getVisibility());

            // recreate saves and restores state; each page fragment's saved caption flag is what
            // keeps the panel visible afterwards.
            controller.recreate();
            Screens.idle();
            assertEquals(View.VISIBLE, page(controller.get(), 0).findViewById(R.id.caption_panel).getVisibility());
        }
    }

    @Test
    public void optionsMenuOffersWallpaperAndShareButNotCaptions() {
        for (int gallery = 0; gallery < 2; gallery++) {
            final Activity activity = Screens.open(Screens.PHOTO_SCREENS.get(gallery), atPhoto(gallery, 0));
            final RoboMenu menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
            assertNotNull(menu.findItem(R.id.set_as_wallpaper));
            // getIcon is called on the share item, so the item must exist and carry an icon.
            assertNotNull(menu.findItem(R.id.share).getIcon());
            assertNull(menu.findItem(R.id.captions));
        }
    }
}
