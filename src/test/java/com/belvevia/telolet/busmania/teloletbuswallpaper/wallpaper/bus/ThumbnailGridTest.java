/*
 * Robolectric tests, run with native graphics, for the two thumbnail-grid screens. For each grid
 * they check that the title matches a string resource found by name, and that there is one cell
 * per entry in the index-file array. They also check each thumbnail's colour and bitmap config,
 * cell size and spacing, and that a tap opens the matching photo screen with the cell position.
 * The loops use one gallery number to index GALLERIES, Screens.GRIDS, Screens.PHOTO_SCREENS and
 * Screens.PHOTO_COLOURS, so those four must keep the same order. Two further tests cover
 * ThumbnailLoader's tag check and adapter release on detach.
 */
package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailGridTest {
    /**
     * Prefixes for resource names such as "<prefix>_activity_title"; index 0 and 1 must follow the
     * order of Screens.GRIDS.
     */
    private static final String[] GALLERIES = {"Gallery79354", "Gallery79358"};

    @Test
    public void eachGridShowsItsIndexFilesInSpacedSquareCells() throws Exception {
        for (int gallery = 0; gallery < 2; gallery++) {
            final Activity grid = Screens.open(Screens.GRIDS.get(gallery));
            final RecyclerView recycler = grid.findViewById(R.id.recycler);
            // getIdentifier returns 0 for an unknown name, and getString(0) then throws instead of
            // failing the assertion.
            final int titleId = grid.getResources().getIdentifier(GALLERIES[gallery] + "_activity_title", "string", grid.getPackageName());
            assertEquals(grid.getString(titleId), grid.getTitle().toString());
            final int arrayId = grid.getResources().getIdentifier(GALLERIES[gallery] + "_photo_index_files", "array", grid.getPackageName());
            assertEquals(grid.getResources().getStringArray(arrayId).length, recycler.getAdapter().getItemCount());

            for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
                // getChildAt(i) needs every cell attached at once, so the whole grid must fit on
                // the test screen.
                final ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
                // Thumbnails are set asynchronously, so the drawable is awaited before its colour
                // is read.
                Screens.waitFor(() -> thumbnail.getDrawable() != null);
                assertTrue(Screens.near(Screens.shownColour(thumbnail), Screens.PHOTO_COLOURS[gallery][i]));
                assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getConfig());
            }

            // 320 px wide at mdpi: a third of the shorter side is 106, giving 4 columns of 80 px, 4 px apart
            final ImageView first = recycler.getChildAt(0).findViewById(R.id.thumbnail);
            assertEquals(80, first.getLayoutParams().width);
            assertEquals(80, first.getLayoutParams().height);
            // Gap between the right edge of cell 0 and the left edge of cell 1.
            assertEquals(4, recycler.getChildAt(1).getLeft() - recycler.getChildAt(0).getRight());
        }
    }

    @Test
    public void tapOnACellOpensThatPhotoInItsGallery() {
        for (int gallery = 0; gallery < 2; gallery++) {
            final Activity grid = Screens.open(Screens.GRIDS.get(gallery));
            final RecyclerView recycler = grid.findViewById(R.id.recycler);
            // Position 2 is clicked, which is why the extra below must be 2.
            recycler.getChildAt(2).performClick();

            final android.content.Intent opened = shadowOf(grid).getNextStartedActivity();
            assertEquals(Screens.PHOTO_SCREENS.get(gallery).getName(), opened.getComponent().getClassName());
            // The -1 default tells a missing extra apart from a real position 0.
            assertEquals(2, opened.getIntExtra("index_position", -1));
        }
    }

    @Test
    public void lateImageGoesOnlyToAViewStillWaitingForIt() {
        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        final BitmapDrawable image = new BitmapDrawable(view.getResources(), Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // The loader is bound to bus_1, but the view's tag decides whether a finished image is
        // applied.
        final ThumbnailLoader loader = new ThumbnailLoader(view, "Gallery79354/gallery_562936_495624_79354/bus_1.jpg");

        // A tag naming another photo, as on a view reused for bus_2, must make the loader drop the
        // image.
        view.setTag("Gallery79354/gallery_562936_495624_79354/bus_2.jpg");
        loader.onImageLoaded(image);
        assertNull(view.getDrawable());

        // Once the tag matches the loader's path, the very same drawable instance is set.
        view.setTag("Gallery79354/gallery_562936_495624_79354/bus_1.jpg");
        loader.onImageLoaded(image);
        assertSame(image, view.getDrawable());
    }

    @Test
    public void gridReleasesItsAdapterWhenDetached() {
        final Activity grid = Screens.open(Gallery79358.class);
        final RecyclerView recycler = grid.findViewById(R.id.recycler);
        assertTrue(recycler.getAdapter() != null);
        ((ViewGroup) recycler.getParent()).removeView(recycler);
        assertNull(recycler.getAdapter());
    }
}
