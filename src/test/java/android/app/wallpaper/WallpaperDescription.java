package android.app.wallpaper;

/**
 * A type of API 36 that Robolectric's wallpaper shadow names in its methods; android-all for API
 * 35 lacks it, so the shadow could not load. Only its name is needed.
 */
public final class WallpaperDescription {
}
