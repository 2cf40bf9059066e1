package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A {@link RecyclerView} that releases its adapter when it's detached, to ensure it's not hanging onto any resources.
 */
public class DetachingRecyclerView extends RecyclerView {

	public DetachingRecyclerView(Context context) {
		super(context);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The base detach runs first. Passing true then removes and recycles the current child
		// views instead of keeping them for a replacement adapter.
		super.onDetachedFromWindow();

		// Release all resources
		swapAdapter(null, true);
	}
}
