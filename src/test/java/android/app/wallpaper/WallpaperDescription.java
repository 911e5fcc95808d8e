package android.app.wallpaper;

/**
 * Host stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its
 * methods, so without it WallpaperManager can't load on SDK 35. Nothing uses it.
 */
public final class WallpaperDescription {
}
