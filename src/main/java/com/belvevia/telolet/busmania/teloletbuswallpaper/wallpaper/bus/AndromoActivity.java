package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The base of every screen: applies the detail style, lays out the screen's content, shows the
 * action bar with Up to the parent screen, and runs the screen's delayed ad load once it is
 * created.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    /**
     * Class names of the screens that Up leads to, the first one found being used.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    /**
     * The style laid over the theme of a detail screen. The app has no background images, so the
     * unpinned style without one is the default.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.show();
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            }
            else {
                actionBar.hide();
            }
        }

        // Posted, so that it runs once the screen's own onCreate has finished.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            final Intent intent = new Intent(this, NavigationHelper.findParent(this));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityNavigator.start(this, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /**
     * Tells whether Up can lead a screen to one of the parents that it names.
     */
    public static class NavigationHelper {

        /**
         * @param navigationStyle the screen's navigation style; Up is offered in every style
         */
        public boolean isParentReachable(final AndromoActivity activity, final String navigationStyle) {
            return findParent(activity) != null;
        }

        static Class<?> findParent(final AndromoActivity activity) {
            for (String className : activity.getParentClassNamesArray()) {
                try {
                    return Class.forName(className);
                }
                catch (ClassNotFoundException e) {
                    // Not part of this build; try the next one
                }
            }
            return null;
        }
    }
}
