package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Opens screens and acts on them as a user would. */
final class Screens {
    static final List<Class<? extends AppCompatActivity>> GRIDS = Arrays.asList(Gallery79354.class, Gallery79358.class);
    static final List<Class<? extends AppCompatActivity>> PHOTO_SCREENS = Arrays.asList(Gallery79354_Content.class, Gallery79358_Content.class);
    static final List<Class<? extends AppCompatActivity>> GALLERY_SCREENS = Arrays.asList(
            Gallery79354.class, Gallery79354_Content.class, Gallery79358.class, Gallery79358_Content.class);
    /** The colours of each gallery's placeholder photos, in the order of its photo arrays. */
    static final int[][] PHOTO_COLOURS = {{0xD32F2F, 0x388E3C, 0x1976D2}, {0xF57C00, 0x7B1FA2, 0x00897B}};

    private Screens() {
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        final T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, as Glide decodes on its own threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The colour in the middle of the image the view shows, or 0 while it shows none. */
    static int shownColour(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        final Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** True when the two colours differ by little in each channel, as a JPEG's colours do. */
    static boolean near(int colour, int expected) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((colour >> shift & 0xFF) - (expected >> shift & 0xFF)) > 12) {
                return false;
            }
        }
        return true;
    }

    /** Long-presses the view and picks the titled entry of the context menu that opens. */
    static void longPressAndPick(View view, String title) {
        view.performLongClick();
        idle();
        final AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        final ListView entries = menu.getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (title.equals(entries.getAdapter().getItem(i).toString())) {
                entries.performItemClick(entries.getChildAt(i), i, entries.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no " + title + " in the context menu");
    }
}
