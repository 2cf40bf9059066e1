package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule
{
	@Override
	public final void a(GlideBuilder builder)
	{
		// Decodes images at 4 bytes per pixel for full colour.
		builder.decodeFormat = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
	}
}
