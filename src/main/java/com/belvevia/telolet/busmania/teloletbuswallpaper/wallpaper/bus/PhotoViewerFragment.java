/*
 * One pager page that shows a gallery photo from the assets, with its title and caption.
 * newInstance packs the asset path, the texts and the starting caption state into the arguments
 * and hands over the shared image cache. onCreate takes the caption state from saved state when
 * there is one, so a recreated page keeps the user's choice. onCreateView asks the cache for the
 * photo; when it is not cached yet, a ThumbnailLoader fills the view later. setCaptionVisible
 * records the choice even while no view exists, and the next view created starts from it.
 */
package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo screen: the photo, with its title and caption over it. A long-press on the
 * photo opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "asset_path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTION_VISIBLE = "caption_visible";

    private AdManager imageCache;
    private boolean captionVisible;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, AdManager imageCache) {
        final PhotoViewerFragment fragment = new PhotoViewerFragment();
        final Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTION_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // The cache is not in the arguments, so a fragment the system re-creates from its
        // arguments lacks it; onCreate covers that case.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments: after a toggle and recreation, the saved value is
        // the one the user set, not the one the page was created with.
        captionVisible = (savedInstanceState != null ? savedInstanceState : getArguments()).getBoolean(CAPTION_VISIBLE);
        if (imageCache == null) {
            // A page restored by the pager after recreation
            imageCache = AdManager.getInstance(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.photo_viewer, container, false);
        final String assetPath = getArguments().getString(ASSET_PATH);
        ((TextView) view.findViewById(R.id.photo_title)).setText(getArguments().getString(TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(getArguments().getString(CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        captionPanel.setVisibility(captionVisible ? View.VISIBLE : View.GONE);

        final ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // The tag marks the path this view waits for; ThumbnailLoader sets the image only while
        // the tag still equals it.
        photo.setTag(assetPath);
        final BitmapDrawable drawable = imageCache.getDrawable(assetPath, new ThumbnailLoader(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // Cleared on a cache hit, since the view already has its image and no loader should
            // set one later.
            photo.setTag(null);
        }
        // Registered on the activity, so the long-press menu is the screen's and its context-menu
        // callbacks run there.
        getActivity().registerForContextMenu(photo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so that setCaptionVisible, called while the page has no view, only records the
        // state instead of touching a detached panel.
        captionPanel = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(CAPTION_VISIBLE, captionVisible);
    }

    /**
     * Shows or hides the title and caption, with a short fade when animated.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        captionVisible = visible;
        // Returns early when there is no view or the panel already matches. For example, hiding a
        // panel that is already GONE starts no fade.
        if (captionPanel == null || (captionPanel.getVisibility() == View.VISIBLE) == visible) {
            return;
        }
        if (animate) {
            final AlphaAnimation fade = visible ? new AlphaAnimation(0F, 1F) : new AlphaAnimation(1F, 0F);
            fade.setDuration(200);
            captionPanel.startAnimation(fade);
        }
        captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
