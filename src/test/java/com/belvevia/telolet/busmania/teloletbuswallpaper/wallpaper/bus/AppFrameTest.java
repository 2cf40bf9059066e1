/*
 * Robolectric checks of the app's frame. The home screen's two buttons carry the gallery titles
 * and start the matching galleries. Every gallery screen offers Up, which starts the home screen.
 * Each photo screen's pager is laid out below the action bar.
 */
package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppFrameTest {

    @Test
    public void launcherListsBothGalleriesAndOpensTheTappedOne() {
        final Context app = RuntimeEnvironment.getApplication();
        // The launcher's intent is passed so that the screen starts as it would from the launcher.
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Activity home = Screens.open(HomeActivity.class, launch);

        final Button first = home.findViewById(R.id.gallery79354);
        final Button second = home.findViewById(R.id.gallery79358);
        assertEquals(app.getString(R.string.Gallery79354_activity_title), first.getText().toString());
        assertEquals(app.getString(R.string.Gallery79358_activity_title), second.getText().toString());

        first.performClick();
        // getNextStartedActivity pops the recorded intents in order, so each click is checked
        // against the intent it started.
        assertEquals(Gallery79354.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        second.performClick();
        assertEquals(Gallery79358.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upFromEveryGalleryScreenOpensTheHomeScreen() {
        for (Class<? extends AppCompatActivity> screen : Screens.GALLERY_SCREENS) {
            final AppCompatActivity activity = Screens.open(screen);
            // The Up flag is set from the screen's isParentReachable, so this asserts every
            // gallery screen has a reachable parent.
            assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

            // Clicking home runs AndromoActivity.onOptionsItemSelected, which resolves the first
            // parent class found and starts it with CLEAR_TOP.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void photoScreenContentStartsBelowItsBar() {
        for (Class<? extends AppCompatActivity> screen : Screens.PHOTO_SCREENS) {
            final AppCompatActivity activity = Screens.open(screen);
            final int barHeight = activity.getSupportActionBar().getHeight();
            final int[] pagerAt = new int[2];
            activity.findViewById(R.id.pager).getLocationInWindow(pagerAt);
            assertTrue(barHeight > 0);
            // The pager's top, in window coordinates, must be at least the bar's height, so the
            // bar does not cover the photo.
            assertTrue(pagerAt[1] >= barHeight);
        }
    }
}
