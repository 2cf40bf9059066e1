/*
 * Home screen with no parent and no Up button. It shows the toolbar, inflates the home layout and
 * wires both gallery buttons to one click handler, which starts the matching gallery screen. It is
 * not a detail screen, so the base class lays no detail style over its theme.
 */
package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The home screen: lists the galleries by their titles and opens the one tapped.
 */
public class HomeActivity extends AndromoActivity implements View.OnClickListener {

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Home";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.home);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate calls setContentView, so the buttons can only be found after it
        // returns.
        super.onCreate(savedInstanceState);
        findViewById(R.id.gallery79354).setOnClickListener(this);
        findViewById(R.id.gallery79358).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any view id other than the first gallery button opens the second gallery. Only these two
        // buttons have this listener, so no other id reaches here.
        final Class<?> gallery = view.getId() == R.id.gallery79354 ? Gallery79354.class : Gallery79358.class;
        ActivityNavigator.start(this, new Intent(this, gallery));
    }
}
