package android.app.wallpaper;

/**
 * Stands in for the Android 16 class of this name, absent from the SDK 35 jar the tests run on:
 * Robolectric 4.18.1's WallpaperManager shadow names it in its methods and cannot load without it.
 */
public final class WallpaperDescription {
}
