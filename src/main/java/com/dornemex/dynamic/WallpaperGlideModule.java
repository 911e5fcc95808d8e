package com.dornemex.dynamic;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** The app's Glide module, from which Glide's compiler generates GlideApp. */
@GlideModule
public final class WallpaperGlideModule extends AppGlideModule {
}
